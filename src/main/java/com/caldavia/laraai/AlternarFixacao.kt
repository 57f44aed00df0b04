/*
 * Persists the pinned-conversation list to the backend. The shown pins change here only when
 * saving fails: they go back to listaAnterior, the error is logged and a short toast appears.
 */
package com.caldavia.laraai

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caldavia.laraai.network.PinRequest
import com.caldavia.laraai.network.RetrofitClient

/** Saves the new pins; on failure the shown pins go back to listaAnterior. */
suspend fun alternarFixacao(
    tokenUsuario: String,
    novaLista: List<String>,
    listaAnterior: List<String>,
    context: Context,
    conversasFixadas: MutableState<List<String>>
) {
    // Any throwable from the call, HTTP or network, reaches onFailure; on success conversasFixadas
    // is left exactly as the caller set it.
    runCatching { RetrofitClient.api.salvarPins(tokenUsuario, PinRequest(novaLista)) }
        .onFailure { erro ->
            Log.e("LARA_PIN", "Falha ao salvar fixação", erro)
            conversasFixadas.value = listaAnterior
            Toast.makeText(context, "Não foi possível salvar a fixação.", Toast.LENGTH_SHORT).show()
        }
}
