/*
 * Deletes one conversation on the server and then brings local Compose state in line with the
 * server's reply. The delete and the list fetch run in order inside one runCatching, so a failure
 * in either skips every local change and only logs and shows a toast. On success, the cached
 * messages for that conversation are dropped. If it was the open chat, the chat is reset to a
 * greeting. The history list is then replaced by the list the server returned.
 */
package com.caldavia.laraai

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.caldavia.laraai.network.ChatMessage
import com.caldavia.laraai.network.HistoricoResponse
import com.caldavia.laraai.network.RetrofitClient
import kotlinx.coroutines.CancellationException

class ApagarConversaCoroutine(
    private val tokenUsuario: String,
    private val hist: HistoricoResponse,
    private val cacheHistoricos: SnapshotStateMap<String, List<ChatMessage>>,
    private val mensagens: SnapshotStateList<ChatMessage>,
    private val sessaoAtual: MutableState<String>,
    private val listaHistorico: MutableState<List<HistoricoResponse>>,
    private val context: Context,
) {
    suspend fun executar() {
        runCatching {
            // Apaga a conversa no servidor e busca a lista atualizada.
            RetrofitClient.api.deletarHistorico(tokenUsuario, hist.nome)
            RetrofitClient.api.listarHistoricos(tokenUsuario)
        }.onSuccess { novaListaFiltrada ->
            // Remove a conversa apagada do cache
            cacheHistoricos.remove(hist.nome)

            if (sessaoAtual.value == hist.nome) {
                // An empty session name means no conversation is open, and the visible messages
                // restart with just the assistant greeting.
                sessaoAtual.value = ""
                mensagens.clear()
                mensagens.add(ChatMessage("assistant", obterSaudacao(), obterHoraAtual()))
            }
            listaHistorico.value = novaListaFiltrada
        }.onFailure { e ->
            // Cancellation (the caller's scope ended) is no failure: it is rethrown, with no message.
            if (e is CancellationException) throw e
            Log.e("LARA_DELETE", "Falha ao apagar conversa", e)
            Toast.makeText(context, "Não foi possível apagar a conversa.", Toast.LENGTH_SHORT).show()
        }
    }
}
