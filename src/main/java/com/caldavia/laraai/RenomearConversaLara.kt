/*
 * Renames a conversation on the server, using conversa.nome as the key, then reloads the full
 * history list. Only when both calls succeed is the list replaced and the rename popup closed.
 * Otherwise the list and popup stay as they were, and the error is logged and shown in a toast.
 */
package com.caldavia.laraai

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caldavia.laraai.network.HistoricoResponse
import com.caldavia.laraai.network.RenameRequest
import com.caldavia.laraai.network.RetrofitClient

suspend fun renomearConversaLara(
    tokenUsuario: String,
    conversa: HistoricoResponse,
    novoTitulo: String,
    listaHistorico: MutableState<List<HistoricoResponse>>,
    mostrarPopupRenomear: MutableState<Boolean>,
    context: Context
) {
    runCatching {
        RetrofitClient.api.renomearHistorico(tokenUsuario, RenameRequest(conversa.nome, novoTitulo))
        // This last expression, the reloaded list, is the value that onSuccess receives.
        RetrofitClient.api.listarHistoricos(tokenUsuario)
    }.onSuccess {
        listaHistorico.value = it
        mostrarPopupRenomear.value = false
    }.onFailure { erro ->
        Log.e("LARA_RENAME", "Falha ao renomear conversa", erro)
        Toast.makeText(context, "Não foi possível renomear a conversa.", Toast.LENGTH_SHORT).show()
    }
}
