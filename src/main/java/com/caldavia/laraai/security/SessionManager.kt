/*
 * Keeps the Supabase auth session's access token usable without ever creating a new session. Each
 * entry point waits for auth initialization, and some reload the stored session when none is in
 * memory. The token is refreshed when its JWT exp falls inside a two-minute margin. Token reads,
 * foreground resume and the startup refresh all take one mutex, so concurrent callers never
 * refresh at the same time.
 */
package com.caldavia.laraai.security

import android.util.Base64
import com.caldavia.laraai.network.supabaseCliente
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Fonte única de sessão/token.
 *
 * Não cria sessão nova: apenas carrega, renova ou encerra a sessão existente.
 */
object SessionManager {
    /**
     * The Mutex is not reentrant, so refreshLocked must not be called from inside the locked
     * blocks of bearerToken or resumeAfterForeground, or it would deadlock.
     */
    private val refreshMutex = Mutex()

    suspend fun initialize(): Boolean {
        return try {
            supabaseCliente.auth.awaitInitialization()
            val session = supabaseCliente.auth.currentSessionOrNull() ?: return false
            val token = session.accessToken
            if (token.isBlank()) return false
            // The refresh result is ignored, so startup still reports true when a session exists
            // but the refresh failed.
            if (isTokenNearExpiry(token)) refreshLocked()
            true
        } catch (_: Throwable) {
            false
        }
    }

    suspend fun bearerToken(
        forceRefresh: Boolean = false,
        allowStaleOnNetworkFailure: Boolean = true,
    ): String? {
        supabaseCliente.auth.awaitInitialization()
        return refreshMutex.withLock {
            if (supabaseCliente.auth.currentSessionOrNull() == null) {
                runCatching { supabaseCliente.auth.loadFromStorage(autoRefresh = true) }
            }
            var token = supabaseCliente.auth.currentAccessTokenOrNull()
            // A missing or blank token, or one expiring within 120 seconds, triggers a refresh.
            val shouldRefresh = forceRefresh || token.isNullOrBlank() || isTokenNearExpiry(token)
            if (shouldRefresh) {
                // Se a renovação falhar, o token antigo só é mantido quando permitido
                token = runCatching {
                    supabaseCliente.auth.refreshCurrentSession()
                    supabaseCliente.auth.currentAccessTokenOrNull()
                }.getOrNull() ?: if (allowStaleOnNetworkFailure) token else null
            }
            // A token "abc" becomes "Bearer abc"; a null or blank token yields null.
            token?.takeIf { it.isNotBlank() }?.let { "Bearer $it" }
        }
    }

    suspend fun recoverAfterUnauthorized(): Boolean {
        // Because stale tokens are refused, this is true only when the forced refresh produced a
        // new token.
        return bearerToken(forceRefresh = true, allowStaleOnNetworkFailure = false) != null
    }

    suspend fun resumeAfterForeground(): Boolean {
        supabaseCliente.auth.awaitInitialization()
        return refreshMutex.withLock {
            if (supabaseCliente.auth.currentSessionOrNull() == null) {
                runCatching { supabaseCliente.auth.loadFromStorage(autoRefresh = true) }
            }
            val token = supabaseCliente.auth.currentAccessTokenOrNull() ?: return@withLock false
            if (!isTokenNearExpiry(token)) return@withLock true
            // This is true if the refresh produced a non-blank token, or otherwise if the old
            // token was non-blank, so a failed refresh still counts as resumed.
            supabaseCliente.auth.runCatching {
                refreshCurrentSession()
                currentAccessTokenOrNull()
            }.getOrNull().let { !it.isNullOrBlank() || token.isNotBlank() }
        }
    }

    suspend fun logout() {
        runCatching { supabaseCliente.auth.signOut() }
    }

    private suspend fun refreshLocked(): String? = refreshMutex.withLock {
        runCatching {
            supabaseCliente.auth.refreshCurrentSession()
            supabaseCliente.auth.currentAccessTokenOrNull()
        }.getOrNull()
    }

    private fun isTokenNearExpiry(token: String, marginSeconds: Long = 120): Boolean =
        runCatching {
            // A token with no payload segment is treated as expiring.
            val payloadB64 = token.split('.').getOrNull(1) ?: return@runCatching true
            val json = JSONObject(
                String(
                    Base64.decode(payloadB64, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                    Charsets.UTF_8,
                ),
            )
            val exp = json.optLong("exp", 0L)
            // A missing exp reads as 0 and counts as expiring. With now at 1000 and exp at 1100,
            // 1100 <= 1120 means it is near expiry. A decode or parse failure also yields true.
            exp == 0L || exp <= (System.currentTimeMillis() / 1000L + marginSeconds)
        }.getOrDefault(true)
}
