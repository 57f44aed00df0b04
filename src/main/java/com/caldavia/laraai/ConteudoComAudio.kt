package com.caldavia.laraai

/** Texto para exibir + URL do áudio, se houver. */
data class ConteudoComAudio(val texto: String, val audioUrl: String?)
