package com.caldavia.laraai

/**
 * Drops what is not content: the part from "$$ACTIONS$$" on, and what stands before the last
 * "<CLEAR>".
 */
fun limparFiltrosLara(texto: String): String =
    texto.substringBefore("\$\$ACTIONS\$\$").substringAfterLast("<CLEAR>")

/** Takes an `<audio src='…'>` tag out of the text; its URL goes through normalizarUrlDaMidia. */
fun extrairAudioDoHistorico(texto: String): ConteudoComAudio {
    val match = Regex("<audio src='(.*?)'").find(texto) ?: return ConteudoComAudio(texto, null)
    return ConteudoComAudio(
        texto.replace(Regex("<audio.*?>(.*?</audio>)?"), ""),
        normalizarUrlDaMidia(match.groupValues[1])
    )
}

/** http(s) and data: stay as they are; a relative path is joined to the backend base. */
fun normalizarUrlDaMidia(url: String): String =
    if (url.startsWith("http") || url.startsWith("data:")) url
    else BuildConfig.BASE_URL.trimEnd('/') + "/" + url.removePrefix("/")
