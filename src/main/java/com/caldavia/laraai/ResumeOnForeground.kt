package com.caldavia.laraai

import com.caldavia.laraai.network.RetrofitClient
import com.caldavia.laraai.security.SessionManager

/**
 * Drops idle network connections, then resumes the session after the app returns to the foreground.
 */
suspend fun resumeOnForeground() {
    // Idle connections are dropped before the session resumes.
    RetrofitClient.discardIdleConnections()
    SessionManager.resumeAfterForeground()
}
