/*
 * Renders the three items of a conversation's dropdown menu: pin or unpin, rename and delete. It
 * keeps no state of its own. It receives the shared Compose states and coroutine scope from its
 * caller and passes each item only the ones its action needs. A new action object is built on each
 * click and invoked at once, so each action reads the states' values at the moment of the click.
 */
package com.caldavia.laraai

import android.content.Context
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.caldavia.laraai.network.ChatMessage
import com.caldavia.laraai.network.HistoricoResponse
import kotlinx.coroutines.CoroutineScope

class DropdownMenuContent(
    private val estaFixado: Boolean,
    private val hist: HistoricoResponse,
    private val coroutineScope: CoroutineScope,
    private val tokenUsuario: String,
    private val context: Context,
    private val showMenu: MutableState<Boolean>,
    private val conversasFixadas: MutableState<List<String>>,
    private val conversaParaRenomear: MutableState<HistoricoResponse?>,
    private val novoNomeTexto: MutableState<String>,
    private val mostrarPopupRenomear: MutableState<Boolean>,
    private val cacheHistoricos: SnapshotStateMap<String, List<ChatMessage>>,
    private val mensagens: SnapshotStateList<ChatMessage>,
    private val sessaoAtual: MutableState<String>,
    private val listaHistorico: MutableState<List<HistoricoResponse>>,
) {

    @Composable
    operator fun invoke() {
        // Itens do menu de cada conversa: fixar, renomear e apagar
        DropdownMenuItem(
            text = {
                Text(if (estaFixado) "Desafixar" else "Fixar")
            },
            onClick = {
                ToggleFixarConversa(estaFixado, hist, coroutineScope, showMenu, conversasFixadas, tokenUsuario, context)()
            }
        )

        DropdownMenuItem(
            text = {
                Text("Renomear")
            },
            onClick = {
                RenomearConversaAction(hist, showMenu, conversaParaRenomear, novoNomeTexto, mostrarPopupRenomear)()
            }
        )

        DropdownMenuItem(
            text = {
                Text("Apagar")
            },
            onClick = {
                ApagarConversaAction(
                    coroutineScope, showMenu, tokenUsuario, hist, cacheHistoricos, mensagens, sessaoAtual, listaHistorico, context
                )()
            }
        )
    }
}
