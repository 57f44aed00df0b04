/*
 * Immutable request payload with a name, string content in conteudo_b64, and a Long tamanho.
 */
package com.caldavia.laraai.network

data class ArquivoCompactadoRequest(val nome: String, val conteudo_b64: String, val tamanho: Long)
