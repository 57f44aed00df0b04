/*
 * Rolls back a failed send: the attachments go back into their states so the user can retry, the
 * last chat message becomes an assistant message describing the error, and loading ends.
 */
package com.caldavia.laraai

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.caldavia.laraai.attachments.AttachmentManager
import com.caldavia.laraai.network.ChatMessage

fun atualizarErroEnvio(
    listaArquivosParaEnvio: List<AttachmentManager.SelectedDocument>,
    listaUrisParaEnvio: List<Uri>,
    mensagens: SnapshotStateList<ChatMessage>,
    t: Throwable,
    arquivosAnexados: MutableState<List<AttachmentManager.SelectedDocument>>,
    imagensAnexadas: MutableState<List<Uri>>,
    estaCarregando: MutableState<Boolean>
) {
    // Devolve os anexos para que o usuário possa tentar de novo
    arquivosAnexados.value = listaArquivosParaEnvio
    imagensAnexadas.value = listaUrisParaEnvio

    // On an empty list lastIndex is -1, so nothing is rewritten; otherwise only the last entry is
    // replaced by a copy with new role, content and time.
    mensagens.lastIndex.takeIf { it >= 0 }?.let { ultimoIndice ->
        mensagens[ultimoIndice] = mensagens[ultimoIndice].copy(
            role = "assistant",
            content = mensagemAmigavelDeErro(t),
            hora = obterHoraAtual()
        )
    }

    estaCarregando.value = false
}
