/*
 * Builds one shared Supabase client and a Retrofit API over a single OkHttp client, all lazily on
 * first use. Each request first passes the auth interceptor, which attaches the current Supabase
 * access token and sets Accept headers, then the logging interceptor. On a 401, the authenticator
 * either reuses a newer token or refreshes the session, then retries once. A mutex serializes
 * these renewals.
 */
package com.caldavia.laraai.network

import com.caldavia.laraai.BuildConfig
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** Base URL do backend (com barra final). */
private const val BASE_URL = BuildConfig.BASE_URL

private const val SUPABASE_URL = BuildConfig.SUPABASE_URL
private const val SUPABASE_ANON_KEY = BuildConfig.SUPABASE_ANON_KEY

/** Instância única do Supabase Client. Lazy para só validar a configuração ao primeiro uso. */
val supabaseCliente: SupabaseClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    // A blank value throws on first access. Kotlin's lazy does not cache the failure, so the next
    // access runs these checks again.
    if (SUPABASE_URL.isBlank()) throw IllegalArgumentException("SUPABASE_URL não configurada")
    if (SUPABASE_ANON_KEY.isBlank()) throw IllegalArgumentException("SUPABASE_ANON_KEY não configurada")

    createSupabaseClient(
        supabaseUrl = SUPABASE_URL,
        supabaseKey = SUPABASE_ANON_KEY
    ) {
        // The session is persisted and refreshed by the Auth plugin itself, so the token read
        // below is normally already current.
        install(Auth) {
            autoLoadFromStorage = true
            autoSaveToStorage = true
            alwaysAutoRefresh = true
            enableLifecycleCallbacks = true
        }
    }
}

object RetrofitClient {

    /**
     * Shared by every authenticator call, so concurrent 401s run one refresh at a time.
     */
    private val mutexRenovacao = Mutex()

    /** Logging só em debug; em release fica em NONE. */
    private val loggingInterceptor by lazy {
        HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) {
                HttpLoggingInterceptor.Level.BASIC
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
        }
    }

    private val interceptorAutenticacao = Interceptor { chain ->
        val requisicaoOriginal = chain.request()
        // A failure here, including the config exception from supabaseCliente, becomes null, and
        // the request is sent without Authorization.
        val tokenAtual = runCatching { supabaseCliente.auth.currentAccessTokenOrNull() }.getOrNull()
        // Matches by suffix: "/api/conversar" counts as streaming, but "/conversar/1" does not.
        val ehConversaStreaming = requisicaoOriginal.url.encodedPath.endsWith("/conversar")

        val requisicaoAutenticada = requisicaoOriginal.newBuilder()
            .apply {
                if (!tokenAtual.isNullOrBlank()) {
                    header("Authorization", "Bearer $tokenAtual")
                }
                // Para /conversar (streaming) pede texto puro e desativa cache.
                header("Accept", if (ehConversaStreaming) "text/plain" else "application/json")
                if (ehConversaStreaming) header("Cache-Control", "no-cache")
            }
            .build()

        chain.proceed(requisicaoAutenticada)
    }

    /** Autenticador OkHttp: em 401 tenta refresh do token e envia a requisição de novo. */
    private val autenticador = Authenticator { _, resposta ->
        if (resposta.priorResponse != null) return@Authenticator null

        // The authenticator runs synchronously on the OkHttp thread, so the suspend auth calls
        // must block here.
        runBlocking {
            // A caller that waited here usually finds the token already renewed by the previous
            // holder. It then takes the shortcut below without refreshing again.
            mutexRenovacao.withLock {
                try {
                    val authHeader = resposta.request.header("Authorization")
                    // With no header, tokenUsado is null, so any non-blank current token counts as
                    // newer.
                    val tokenUsado = authHeader?.removePrefix("Bearer ")?.trim()
                    val tokenMaisNovo = supabaseCliente.auth.currentAccessTokenOrNull()
                    if (!tokenMaisNovo.isNullOrBlank() && tokenMaisNovo != tokenUsado) {
                        return@withLock resposta.request.newBuilder()
                            .header("Authorization", "Bearer $tokenMaisNovo")
                            .build()
                    }
                    // With no session in memory, it is restored from storage first so the refresh
                    // has something to renew.
                    if (supabaseCliente.auth.currentSessionOrNull() == null) {
                        supabaseCliente.auth.loadFromStorage(autoRefresh = true)
                    }
                    supabaseCliente.auth.refreshCurrentSession()
                    val tokenNovo = supabaseCliente.auth.currentAccessTokenOrNull()
                    // A null token, or any exception above, returns null, which makes OkHttp give
                    // up and deliver the 401.
                    tokenNovo?.let {
                        resposta.request.newBuilder()
                            .header("Authorization", "Bearer $it")
                            .build()
                    }
                } catch (_: Throwable) {
                    null
                }
            }
        }
    }

    /**
     * Cliente HTTP: injeta token Supabase em todas as chamadas e renova em 401 via Authenticator.
     */
    val authenticatedHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The auth interceptor is added before logging, so logging sees the request with the
        // headers already set. The read timeout applies to each read, not the whole response.
        OkHttpClient.Builder()
            .addInterceptor(interceptorAutenticacao)
            .addInterceptor(loggingInterceptor)
            .authenticator(autenticador)
            .retryOnConnectionFailure(true)
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .build()
    }

    /**
     * First access also forces creation of authenticatedHttpClient.
     */
    val api: LaraApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(authenticatedHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LaraApi::class.java)
    }

    /**
     * Descarta as conexões ociosas do pool OkHttp; falhas são ignoradas.
     */
    fun discardIdleConnections() {
        runCatching {
            authenticatedHttpClient.connectionPool.evictAll()
        }
    }
}
