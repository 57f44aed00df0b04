/*
 * Reads a saved JWT from the preferences built by criarPrefsSeguras and runs a three-state Compose
 * flow of splash, login and chat. The splash checks the saved token and sends the user to chat or
 * login. Login stores a newly issued token. Chat builds a visual profile from the token and offers
 * logout. On every transition, the "jwt_token" preference and tokenAtual are written together so
 * they stay in step.
 */
package com.caldavia.laraai

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.caldavia.laraai.network.supabaseCliente
import com.caldavia.laraai.ui.theme.LaraIATheme
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = criarPrefsSeguras(this)

        setContent {
            LaraIATheme {
                val authScope = rememberCoroutineScope()
                // Screen state and token are saveable, so they survive configuration changes. A
                // fresh launch always begins at the splash.
                var estadoApp by rememberSaveable { mutableStateOf(EstadoApp.SPLASH) }
                var tokenAtual by rememberSaveable {
                    // A missing preference becomes an empty string, and the splash then receives
                    // null because of the takeIf on blank.
                    mutableStateOf(prefs.getString("jwt_token", null) ?: "")
                }

                when (estadoApp) {
                    EstadoApp.SPLASH -> TelaSplashLara(
                        token = tokenAtual.takeIf { it.isNotBlank() },
                        onSplashVerificado = { logado: Boolean, token: String? ->
                            if (logado && !token.isNullOrBlank()) {
                                // The token reported by the splash is stored and replaces the one
                                // passed in.
                                prefs.edit().putString("jwt_token", token).apply()
                                tokenAtual = token
                                estadoApp = EstadoApp.CHAT
                            } else {
                                // A negative or blank result erases the saved token, so the next
                                // launch starts without one.
                                prefs.edit().remove("jwt_token").apply()
                                tokenAtual = ""
                                estadoApp = EstadoApp.LOGIN
                            }
                        }
                    )

                    EstadoApp.LOGIN -> TelaLoginLara(
                        onTokenSeguro = { tokenSeguro: String ->
                            prefs.edit().putString("jwt_token", tokenSeguro).apply()
                            tokenAtual = tokenSeguro
                            estadoApp = EstadoApp.CHAT
                        }
                    )

                    EstadoApp.CHAT -> {
                        // Keyed on tokenAtual, so the JWT is parsed again only when the token
                        // changes.
                        val perfilVisual = remember(tokenAtual) {
                            extrairPerfilVisualDoJwt(tokenAtual)
                        }

                        TelaPrincipalLara(
                            token = tokenAtual,
                            perfilVisual = perfilVisual,
                            onLogout = {
                                prefs.edit().clear().apply()
                                tokenAtual = ""
                                estadoApp = EstadoApp.LOGIN
                                authScope.launch(Dispatchers.IO) {
                                    // Local preferences are cleared and the screen switches to
                                    // login first. The remote sign-out then runs on IO, and a
                                    // failure there is only logged.
                                    runCatching {
                                        supabaseCliente.auth.signOut()
                                    }.onFailure {
                                        Log.w("LARA_LOGOUT", "Não foi possível encerrar a sessão remota.", it)
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
