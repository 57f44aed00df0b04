package com.caldavia.laraai.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Aguarda a rede ficar não apenas *disponível*, mas *validada* (Internet real,
 * não só um portal cativo / sem saída).
 */
object NetworkHealth {

    /**
     * Returns false if no validated network appears within timeoutMs; the default 6000 ms with 200
     * ms polling gives about 30 checks.
     */
    suspend fun awaitValidatedNetwork(context: Context, timeoutMs: Long = 6_000): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        return withTimeoutOrNull(timeoutMs) {
            while (true) {
                val active = cm.activeNetwork
                val caps = active?.let(cm::getNetworkCapabilities)
                // VALIDATED is also required, so a connected network without real Internet keeps
                // the loop polling.
                val pronta = caps != null &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                if (pronta) return@withTimeoutOrNull true
                delay(200)
            }
            @Suppress("UNREACHABLE_CODE") false // apenas para satisfazer o tipo
        } ?: false
    }
}
