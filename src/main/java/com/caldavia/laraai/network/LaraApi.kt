/*
 * Retrofit declaration of the backend endpoints, each a suspend call that takes the Authorization
 * header value exactly as the caller passes it. Relative paths resolve against the Retrofit base
 * URL. Responses are converted into the network DTOs, except conversar, which returns a raw body
 * for incremental reading.
 */
package com.caldavia.laraai.network

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

interface LaraApi {

    @POST("transcrever")
    suspend fun transcrever(
        @Header("Authorization") token: String,
        @Body request: TranscriptionRequest,
    ): TranscriptionResponse

    @GET("perfil")
    suspend fun obterPerfil(
        @Header("Authorization") token: String,
    ): PerfilResponse

    @POST("tts_premium")
    suspend fun ttsPremium(
        @Header("Authorization") token: String,
        @Body body: TtsRequest,
    ): TtsResponse

    @Streaming
    @POST("conversar")
    suspend fun enviarMensagem(
        @Header("Authorization") token: String,
        @Body request: ChatRequest,
    ): ResponseBody

    @GET("historicos")
    suspend fun listarHistoricos(
        @Header("Authorization") token: String,
    ): List<HistoricoResponse>

    /**
     * sessionId is URL-encoded into the path, and each returned DTO still needs toChatMessage to
     * filter out invalid rows.
     */
    @GET("historico/{session_id}")
    suspend fun obterHistorico(
        @Header("Authorization") token: String,
        @Path("session_id") sessionId: String,
    ): List<HistoryMessageDto>

    /**
     * Methods with no return type only signal success, and a non-2xx status throws HttpException.
     */
    @DELETE("deletar_historico/{nome_arquivo}")
    suspend fun deletarHistorico(
        @Header("Authorization") token: String,
        @Path("nome_arquivo") nomeArquivo: String,
    )

    @POST("renomear_historico")
    suspend fun renomearHistorico(
        @Header("Authorization") token: String,
        @Body request: RenameRequest,
    )

    @GET("pins")
    suspend fun obterPins(
        @Header("Authorization") token: String,
    ): List<String>

    @POST("pins")
    suspend fun salvarPins(
        @Header("Authorization") token: String,
        @Body request: PinRequest,
    )

    @POST("gerar_titulo")
    suspend fun gerarTitulo(
        @Header("Authorization") token: String,
        @Body request: TitleRequest,
    ): TitleResponse

}
