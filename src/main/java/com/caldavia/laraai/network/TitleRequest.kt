/*
 * Request body with a message and a file name, serialized by Gson under the Kotlin field names.
 */
package com.caldavia.laraai.network

data class TitleRequest(
    val mensagem: String,
    val arquivo: String
)
