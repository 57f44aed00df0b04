/*
 * Maps an exception to a Portuguese message by checking it and then each of its causes, so a
 * network error wrapped in another exception is still recognized; the first match decides.
 */
package com.caldavia.laraai

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/** A short text for the user, walking the cause chain as the chat service does. */
fun mensagemAmigavelDeErro(t: Throwable): String {
    var cursor: Throwable? = t
    while (cursor != null) {
        // UnknownHostException and SocketTimeoutException are subclasses of IOException, so they
        // must be tested before the generic IOException branch or they would never be reached.
        when (cursor) {
            is UnknownHostException -> return "Não foi possível localizar o servidor. Verifique sua conexão."
            is SocketTimeoutException -> return "A resposta demorou mais que o esperado. Tente novamente."
            is HttpException -> return "O servidor respondeu com erro HTTP ${cursor.code()}."
            is IOException -> return "A conexão foi interrompida. Verifique sua internet."
        }
        cursor = cursor.cause
    }
    // If no recognized type appears anywhere in the chain, the top exception's own message is
    // used, cut to 220 characters; a null or blank message falls back to a fixed text.
    return t.localizedMessage?.take(220)?.takeIf { it.isNotBlank() }
        ?: "Não foi possível enviar a mensagem."
}
