/*
 * Renders one chat message, either as a loading balloon or as a regular message balloon. The
 * constructor captures the message, its index, the shared message list and several mutable states.
 * Invoking the instance with an AnimatedVisibilityScope draws the content. Callbacks from the
 * balloon either write the tapped image into the zoom state or pass a link on to abrirLinkDaLara.
 */
package com.caldavia.laraai

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.UriHandler
import com.caldavia.laraai.files.AuthenticatedDownload
import com.caldavia.laraai.network.ChatMessage

internal class MensagemAnimadaContent(
    private val msg: ChatMessage,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val context: Context,
    private val uriHandler: UriHandler,
    private val index: Int,
    private val mensagens: SnapshotStateList<ChatMessage>,
    private val zoomImageUrl: MutableState<Any?>,
    private val downloadPendente: MutableState<AuthenticatedDownload.Target?>,
    private val estaCarregando: MutableState<Boolean>
) {
    /**
     * The busy indicator goes only on the last message, and only when it is from the assistant and
     * estaCarregando is true. With 5 messages, only index 4 qualifies.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        if (msg.role == "loading") {
            // A placeholder with role "loading" shows its content as the balloon text only if it
            // is not blank. Blank content passes null instead.
            BalaoLoadingLara(texto = msg.content.takeIf { it.isNotBlank() })
        } else BalaoDeMensagem(
            msg,
            { zoomImageUrl.value = it },
            {
                // Link taps pass the document launcher, context, pending-download state and URI
                // handler to abrirLinkDaLara together with the tapped link.
                abrirLinkDaLara(
                    createDocumentLauncher,
                    context,
                    downloadPendente,
                    uriHandler,
                    it
                )
            },
            isLoading = estaCarregando.value && index == mensagens.lastIndex && msg.role == "assistant"
        )
    }
}
