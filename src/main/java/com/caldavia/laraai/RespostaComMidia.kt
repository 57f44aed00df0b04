package com.caldavia.laraai

/** Resposta com texto e mídia opcional (imagem e vídeo). */
internal data class RespostaComMidia(
    val texto: String,
    val imageUrl: String?,
    val videoUrl: String?
)
