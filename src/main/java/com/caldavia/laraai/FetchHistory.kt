/*
 * Passes the token and session id to the shared RetrofitClient API's obterHistorico call.
 */
package com.caldavia.laraai

import com.caldavia.laraai.network.RetrofitClient

suspend fun fetchHistory(
    tokenFresco: String,
    sessionId: String
) = RetrofitClient.api.obterHistorico(tokenFresco, sessionId)
