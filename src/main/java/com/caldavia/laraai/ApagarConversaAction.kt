/*
 * Closes the conversation menu and starts deleting one conversation in the background, as a
 * no-argument function that a click handler can call directly. The work is launched in the
 * caller's coroutine scope, so if that scope is cancelled the deletion job is cancelled with it.
 */
package com.caldavia.laraai

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.caldavia.laraai.network.ChatMessage
import com.caldavia.laraai.network.HistoricoResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ApagarConversaAction(
    private val coroutineScope: CoroutineScope,
    private val showMenu: MutableState<Boolean>,
    private val tokenUsuario: String,
    private val hist: HistoricoResponse,
    private val cacheHistoricos: SnapshotStateMap<String, List<ChatMessage>>,
    private val mensagens: SnapshotStateList<ChatMessage>,
    private val sessaoAtual: MutableState<String>,
    private val listaHistorico: MutableState<List<HistoricoResponse>>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // The menu is hidden before any network work starts, so it closes at once whatever the
        // outcome.
        showMenu.value = false
        coroutineScope.launch {
            ApagarConversaCoroutine(
                tokenUsuario,
                hist,
                cacheHistoricos,
                mensagens,
                sessaoAtual,
                listaHistorico,
                context,
            ).executar()
        }
    }
}
