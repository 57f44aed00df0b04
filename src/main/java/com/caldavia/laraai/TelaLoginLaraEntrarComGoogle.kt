/*
 * Packages the Google sign-in action as a no-argument function object, so it can be passed
 * anywhere a () -> Unit is expected. Invoking it passes every captured value on to
 * entrarComGoogle.
 */
package com.caldavia.laraai

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.credentials.CredentialManager
import kotlinx.coroutines.CoroutineScope

internal class TelaLoginLaraEntrarComGoogle(
    private val coroutineScope: CoroutineScope,
    private val estaCarregando: MutableState<Boolean>,
    private val mensagemStatus: MutableState<String>,
    private val statusErro: MutableState<Boolean>,
    private val credentialManager: CredentialManager,
    private val context: Context,
    private val onLoginSucesso: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // All seven constructor values go through in declaration order.
        entrarComGoogle(
            coroutineScope,
            estaCarregando,
            mensagemStatus,
            statusErro,
            credentialManager,
            context,
            onLoginSucesso
        )
    }
}
