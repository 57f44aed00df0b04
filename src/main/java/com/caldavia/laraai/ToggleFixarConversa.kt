/*
 * Pins or unpins one conversation optimistically: the pinned-name list in local state changes at
 * once, and the server call runs later in a coroutine. alternarFixacao receives the new list, the
 * previous list and the state itself.
 */
package com.caldavia.laraai

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.laraai.network.HistoricoResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToggleFixarConversa(
    private val estaFixado: Boolean,
    private val hist: HistoricoResponse,
    private val coroutineScope: CoroutineScope,
    private val showMenu: MutableState<Boolean>,
    private val conversasFixadas: MutableState<List<String>>,
    private val tokenUsuario: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Encerra o menu imediatamente.
        showMenu.value = false
        val listaAnterior = conversasFixadas.value
        // List minus removes only the first matching name, and plus appends even if the name is
        // already present, so pinning "b" turns ["a"] into ["a", "b"].
        val novaLista = if (estaFixado) listaAnterior - hist.nome else listaAnterior + hist.nome
        conversasFixadas.value = novaLista
        coroutineScope.launch {
            alternarFixacao(
                tokenUsuario,
                novaLista,
                listaAnterior,
                context,
                conversasFixadas,
            )
        }
    }
}
