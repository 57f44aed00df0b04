/*
 * Routes a link tapped in a chat message. When AuthenticatedDownload.targetFor recognizes it, the
 * target is parked in downloadPendente and the system save dialog opens with its file name;
 * otherwise the UriHandler opens the link.
 */
package com.caldavia.laraai

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.caldavia.laraai.files.AuthenticatedDownload

/** A backend file link is saved where the user chooses; any other link opens outside. */
fun abrirLinkDaLara(
    createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    context: Context,
    downloadPendente: MutableState<AuthenticatedDownload.Target?>,
    uriHandler: UriHandler,
    link: String
) {
    val target = AuthenticatedDownload.targetFor(link)
    if (target != null) {
        // Stored before launching, because the CreateDocument result callback reads
        // downloadPendente and then clears it to know what to save.
        downloadPendente.value = target
        createDocumentLauncher.launch(target.fileName)
    } else {
        uriHandler.openUri(link)
    }
}
