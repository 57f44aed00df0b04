/*
 * Clears the transcribing flag, then passes the text, a fixed true, the audio URL and the
 * first-message flag to the send callback.
 */
package com.caldavia.laraai

import androidx.compose.runtime.MutableState

fun finalizarTranscricaoAudio(
    dispararEnvio: (String?, Boolean, String, Boolean) -> Unit,
    texto: String,
    audioUrl: String,
    primeiraMensagem: Boolean,
    transcrevendoAudio: MutableState<Boolean>
) {
    transcrevendoAudio.value = false
    dispararEnvio(
        texto,
        true,
        audioUrl,
        primeiraMensagem
    )
}
