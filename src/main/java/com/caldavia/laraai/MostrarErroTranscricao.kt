/*
 * Ends the transcribing state and shows a long toast with the error's message, or a fixed
 * Portuguese text when the message is null.
 */
package com.caldavia.laraai

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

fun mostrarErroTranscricao(
    context: Context,
    error: Throwable,
    transcrevendoAudio: MutableState<Boolean>
) {
    transcrevendoAudio.value = false
    Toast.makeText(
        context,
        error.message ?: "Não foi possível transcrever o áudio.",
        Toast.LENGTH_LONG
    ).show()
}
