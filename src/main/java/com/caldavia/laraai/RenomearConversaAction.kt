/*
 * Prepares renaming of one conversation: hides the menu, records which conversation is targeted,
 * pre-fills the text with its display name, and only then raises the flag that shows the rename
 * popup.
 */
package com.caldavia.laraai

import androidx.compose.runtime.MutableState
import com.caldavia.laraai.network.HistoricoResponse

class RenomearConversaAction(
    private val hist: HistoricoResponse,
    private val showMenu: MutableState<Boolean>,
    private val conversaParaRenomear: MutableState<HistoricoResponse?>,
    private val novoNomeTexto: MutableState<String>,
    private val mostrarPopupRenomear: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        conversaParaRenomear.value = hist
        novoNomeTexto.value = hist.nome_exibicao
        mostrarPopupRenomear.value = true
    }
}
