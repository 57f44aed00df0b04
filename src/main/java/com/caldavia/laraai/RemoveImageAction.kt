/*
 * When invoked, removes one attached image URI from the shared image state.
 */
package com.caldavia.laraai

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class RemoveImageAction(
    private val uri: Uri,
    private val imagensAnexadas: MutableState<List<Uri>>
) : () -> Unit {
    override fun invoke() {
        // List minus removes only the first equal URI. An absent URI leaves the contents
        // unchanged.
        imagensAnexadas.value = imagensAnexadas.value - uri
    }
}
