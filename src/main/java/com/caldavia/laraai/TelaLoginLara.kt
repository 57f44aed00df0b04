/*
 * Drives the sign-in screen: a two-step e-mail flow plus a Google button. Every action shares one
 * set of remembered states (loading flag, status text, error flag). While any step runs, every
 * button is disabled and only one message is shown. executarEtapa wraps each e-mail step: it sets
 * the progress text synchronously, runs the suspending step in the screen's scope, and turns a
 * thrown Exception into an error status. The code field appears only after the send step returned
 * without throwing. A confirmed token reaches the caller through onTokenSeguro.
 */
package com.caldavia.laraai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Login with a code sent by e-mail, or with Google. */
@Composable
fun TelaLoginLara(onTokenSeguro: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val emailState = remember { mutableStateOf("") }
    val codigo = remember { mutableStateOf("") }
    val codigoEnviado = remember { mutableStateOf(false) }
    val estaCarregando = remember { mutableStateOf(false) }
    val mensagemStatus = remember { mutableStateOf("") }
    val statusErro = remember { mutableStateOf(false) }

    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
            // Enabled only while no step runs. The e-mail is trimmed both for the request and for
            // the confirmation text shown afterwards.
            CampoComBotao(emailState, "E-mail", "Enviar código", !estaCarregando.value) {
                executarEtapa(scope, estaCarregando, mensagemStatus, statusErro, "Enviando código…") {
                    TelaLoginLaraEnviarCodigoEmailResultado(emailState.value.trim())()
                    // Runs only if the call returned. If it throws, executarEtapa's catch skips
                    // these lines, so the code field stays hidden and the error is shown instead.
                    codigoEnviado.value = true
                    mensagemStatus.value = "Código enviado para ${emailState.value.trim()}."
                }
            }
            // Once shown, the code field stays, since nothing here sets codigoEnviado back to
            // false; pressing send again just reruns the first step.
            if (codigoEnviado.value) {
                CampoComBotao(codigo, "Código", "Confirmar", !estaCarregando.value) {
                    executarEtapa(scope, estaCarregando, mensagemStatus, statusErro, "Confirmando código…") {
                        // The e-mail is handed over as its state holder rather than as a trimmed
                        // string, unlike in the send step.
                        val token = TelaLoginLaraConfirmarCodigoEmailResultado(codigo.value.trim(), emailState)()
                        // Clears the progress text before handing the token on, so the status line
                        // is empty if this screen is still composed.
                        mensagemStatus.value = ""
                        onTokenSeguro(token)
                    }
                }
            }
            // Google sign-in is handed the same three states and onTokenSeguro. Its button is
            // disabled, like the others, whenever any step is loading.
            OutlinedButton(
                onClick = TelaLoginLaraEntrarComGoogle(
                    scope, estaCarregando, mensagemStatus, statusErro,
                    CredentialManager.create(context), context, onTokenSeguro
                ),
                enabled = !estaCarregando.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Entrar com Google") }
            // A blank status hides the line. The color follows statusErro, which each new step
            // resets to false before it runs.
            if (mensagemStatus.value.isNotBlank()) {
                Text(
                    mensagemStatus.value,
                    color = if (statusErro.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}

/** A one-line field and the button that acts on it. */
@Composable
private fun CampoComBotao(valor: MutableState<String>, rotulo: String, botao: String, habilitado: Boolean, onClick: () -> Unit) {
    // The field writes straight into the caller's state, so the button's action reads the latest
    // text at click time.
    OutlinedTextField(valor.value, { valor.value = it }, Modifier.fillMaxWidth(), label = { Text(rotulo) }, singleLine = true)
    Button(onClick, Modifier.fillMaxWidth(), enabled = habilitado) { Text(botao) }
}

/** Shows progress, runs the step and puts its failure on the status line. */
private fun executarEtapa(
    scope: CoroutineScope,
    estaCarregando: MutableState<Boolean>,
    mensagemStatus: MutableState<String>,
    statusErro: MutableState<Boolean>,
    progresso: String,
    etapa: suspend () -> Unit
) {
    // Set on the caller's side before the coroutine starts, so a second tap already finds the
    // buttons disabled and the progress text in place.
    estaCarregando.value = true
    statusErro.value = false
    mensagemStatus.value = progresso
    scope.launch {
        try {
            etapa()
        } catch (e: Exception) {
            statusErro.value = true
            // Only Exception is caught. A null message falls back to a fixed text, and finally
            // clears the loading flag on every outcome.
            mensagemStatus.value = e.message ?: "Não foi possível continuar."
        } finally {
            estaCarregando.value = false
        }
    }
}
