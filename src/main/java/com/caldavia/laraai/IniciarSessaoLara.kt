/*
 * Restores the saved Supabase session, tries to refresh it, then loads the user's histories,
 * pinned conversations and profile with one bearer token. It applies the results to the three
 * shared states on the main thread. Any failure in the loading step is sorted by its message text
 * into either the session-expiry callback or a history-load failure handler.
 */
package com.caldavia.laraai

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.caldavia.laraai.network.HistoricoResponse
import com.caldavia.laraai.network.RetrofitClient
import com.caldavia.laraai.network.supabaseCliente
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun iniciarSessaoLara(
    tokenUsuario: String,
    listaHistorico: MutableState<List<HistoricoResponse>>,
    conversasFixadas: MutableState<List<String>>,
    planoUsuario: MutableState<String>,
    onSessaoExpirada: () -> Unit,
    context: Context
) {
    try {
        // Restore and refresh errors are only logged, so startup still goes on and falls back to
        // the caller's token below.
        runCatching {
            supabaseCliente.auth.loadFromStorage(autoRefresh = true)
            if (supabaseCliente.auth.currentSessionOrNull() != null) {
                supabaseCliente.auth.refreshCurrentSession()
            }
        }.onFailure { erro -> Log.w("LARA_AUTH", "Não foi possível restaurar/renovar a sessão inicial.", erro) }

        // A live session token "abc" becomes "Bearer abc". With no session, tokenUsuario is used
        // exactly as passed in.
        val tokenValidoInit = supabaseCliente.auth.currentAccessTokenOrNull()?.let { "Bearer $it" } ?: tokenUsuario

        // The three requests run one after another. If any of them throws, the rest are skipped
        // and no state is updated.
        val historicos = RetrofitClient.api.listarHistoricos(tokenValidoInit)
        val pins = RetrofitClient.api.obterPins(tokenValidoInit)
        val perfil = RetrofitClient.api.obterPerfil(tokenValidoInit)

        withContext(Dispatchers.Main) {
            TelaPrincipalLaraAtualizarEstado(historicos, pins, perfil, listaHistorico, conversasFixadas, planoUsuario)()
        }
    } catch (e: Exception) {
        val erroMsg = e.message ?: e.javaClass.simpleName
        Log.e("LARA_INIT", "Erro na inicialização: $erroMsg", e)

        // The error is classified only by its message. For example, a message containing "401"
        // takes the expiry path.
        if (erroMsg.contains("401") || erroMsg.contains("Unauthorized", ignoreCase = true)) {
            withContext(Dispatchers.Main) {
                TelaPrincipalLaraSessaoExpirada(onSessaoExpirada)()
            }
        } else {
            withContext(Dispatchers.Main) {
                TelaPrincipalLaraFalhaHistorico(context)()
            }
        }
    }
}
