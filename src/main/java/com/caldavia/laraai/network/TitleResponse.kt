/*
 * Response body whose single field Gson fills from the JSON key novo_arquivo.
 */
package com.caldavia.laraai.network

data class TitleResponse(
    val novo_arquivo: String
)
