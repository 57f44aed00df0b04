/*
 * Copies freshly loaded history, pinned conversations and the user's current plan into shared
 * Compose state. It is wrapped as a () -> Unit so the update can run later.
 */
package com.caldavia.laraai

import androidx.compose.runtime.MutableState
import com.caldavia.laraai.network.HistoricoResponse
import com.caldavia.laraai.network.PerfilResponse

class TelaPrincipalLaraAtualizarEstado(
    private val historicos: List<HistoricoResponse>,
    private val pins: List<String>,
    private val perfil: PerfilResponse,
    private val listaHistorico: MutableState<List<HistoricoResponse>>,
    private val conversasFixadas: MutableState<List<String>>,
    private val planoUsuario: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        listaHistorico.value = historicos
        conversasFixadas.value = pins
        // Only the plan is taken from the profile.
        planoUsuario.value = perfil.usuario.plano_atual
    }
}
