/*
 * Request body for the streaming conversar call. Properties serialize under their own names except
 * requestId and audioUser, which use snake_case keys. Optional lists default to empty.
 */
package com.caldavia.laraai.network

import com.google.gson.annotations.SerializedName

data class ChatRequest(
    val mensagem: String,
    val arquivo: String,
    @SerializedName("request_id") val requestId: String? = null,
    val historico: List<ChatMessageApi> = emptyList(),
    val imagens: List<String> = emptyList(),
    val arquivos_texto: List<ArquivoTextoRequest> = emptyList(),
    val arquivos_compactados: List<ArquivoCompactadoRequest> = emptyList(),
    @SerializedName("audio_user") val audioUser: String? = null,
    val localizacao: String? = null,
)
