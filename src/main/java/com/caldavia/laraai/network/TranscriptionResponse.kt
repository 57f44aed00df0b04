/*
 * Holds a transcription reply from JSON: recognized text, optional detected language and an audio
 * URL.
 */
package com.caldavia.laraai.network

import com.google.gson.annotations.SerializedName

data class TranscriptionResponse(
    val texto: String,
    @SerializedName("idioma_detectado") val idiomaDetectado: String? = null,
    @SerializedName("audio_url") val audioUrl: String
)
