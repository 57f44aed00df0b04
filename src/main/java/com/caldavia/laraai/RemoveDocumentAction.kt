/*
 * When invoked, removes one attached document from the shared attachment state, matching it by
 * URI.
 */
package com.caldavia.laraai

import androidx.compose.runtime.MutableState
import com.caldavia.laraai.attachments.AttachmentManager

internal class RemoveDocumentAction(
    private val arquivosAnexados: MutableState<List<AttachmentManager.SelectedDocument>>,
    private val arquivo: AttachmentManager.SelectedDocument
) : () -> Unit {
    override fun invoke() {
        // This writes a new filtered list rather than mutating the old one. Every entry with that
        // URI is dropped, and the contents stay the same if none match.
        arquivosAnexados.value = arquivosAnexados.value.filterNot { it.uri == arquivo.uri }
    }
}
