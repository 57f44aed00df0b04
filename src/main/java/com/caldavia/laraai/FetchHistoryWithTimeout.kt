/*
 * Wraps fetchHistory in a 30-second limit; overrunning throws TimeoutCancellationException.
 */
package com.caldavia.laraai

import kotlinx.coroutines.withTimeout

suspend fun fetchHistoryWithTimeout(
    tokenFresco: String,
    sessionId: String
) = withTimeout(30000L) {
    fetchHistory(tokenFresco, sessionId)
}
