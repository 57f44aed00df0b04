package com.caldavia.laraai

/** Takes the first `<img src='…'>` and `<video src='…'>` out of an answer, as novasMensagens reads images. */
internal fun extrairMidiaDaResposta(texto: String): RespostaComMidia {
    val imagem = Regex("<img src='(.*?)'").find(texto)?.groupValues?.get(1)?.let(::normalizarUrlDaMidia)
    val video = Regex("<video src='(.*?)'").find(texto)?.groupValues?.get(1)?.let(::normalizarUrlDaMidia)
    val limpo = texto.replace(Regex("<img.*?>"), "").replace(Regex("<video.*?>|</video>"), "")
    return RespostaComMidia(limpo.trim(), imagem, video)
}
