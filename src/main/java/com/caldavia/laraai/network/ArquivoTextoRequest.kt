/*
 * Immutable request payload pairing a name with its full text content as strings.
 */
package com.caldavia.laraai.network

data class ArquivoTextoRequest(val nome: String, val conteudo: String)
