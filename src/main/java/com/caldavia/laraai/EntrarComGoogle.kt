/*
 * Starts Google sign-in in a coroutine and reports through three Compose states. It sets the
 * loading flag and a progress text synchronously, then awaits a token. On success it clears the
 * text and calls onLoginSucesso; any Exception becomes an error message.
 */
package com.caldavia.laraai

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.credentials.CredentialManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs the Google login; the token goes to onLoginSucesso, a failure to the status line. */
fun entrarComGoogle(
    coroutineScope: CoroutineScope,
    estaCarregando: MutableState<Boolean>,
    mensagemStatus: MutableState<String>,
    statusErro: MutableState<Boolean>,
    credentialManager: CredentialManager,
    context: Context,
    onLoginSucesso: (String) -> Unit
) {
    estaCarregando.value = true
    statusErro.value = false
    mensagemStatus.value = "Entrando com Google…"
    coroutineScope.launch {
        try {
            // The result object is built and invoked in one expression; anything it throws skips
            // the success lines and lands in the catch below.
            val token = TelaLoginLaraEntrarComGoogleResultado(credentialManager, context)()
            mensagemStatus.value = ""
            onLoginSucesso(token)
        } catch (e: Exception) {
            statusErro.value = true
            mensagemStatus.value = e.message ?: "Falha ao entrar com Google."
        } finally {
            // finally clears the loading flag on success, on failure and on cancellation alike.
            estaCarregando.value = false
        }
    }
}
