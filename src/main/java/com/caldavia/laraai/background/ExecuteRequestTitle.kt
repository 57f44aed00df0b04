package com.caldavia.laraai.background

import com.caldavia.laraai.network.RetrofitClient
import com.caldavia.laraai.network.TitleRequest
import com.caldavia.laraai.network.TitleResponse
import com.caldavia.laraai.security.SessionManager

/**
 * Whenever SessionManager holds a token, it wins over the caller's bearer; the title request
 * carries originalSessionId.
 */
suspend fun requestTitle(
    bearer: String,
    titleMessage: String,
    originalSessionId: String,
): TitleResponse =
    RetrofitClient.api.gerarTitulo(
        // Falls back to the bearer passed in when no current token is available.
        SessionManager.bearerToken() ?: bearer,
        TitleRequest(titleMessage, originalSessionId),
    )
