/*
 * Confirms an emailed one-time code through the Supabase auth client and returns the access token
 * of the session it creates.
 */
package com.caldavia.laraai

import androidx.compose.runtime.MutableState
import com.caldavia.laraai.network.supabaseCliente
import io.github.jan.supabase.gotrue.OtpType
import io.github.jan.supabase.gotrue.auth

internal class TelaLoginLaraConfirmarCodigoEmailResultado(
    private val token: String,
    private val email: MutableState<String>
) {
    suspend operator fun invoke(): String {
        supabaseCliente.auth.verifyEmailOtp(
            type = OtpType.Email.EMAIL,
            email = email.value.trim(),
            token = token
        )
        return supabaseCliente.auth.currentAccessTokenOrNull()
            ?: error("Supabase não retornou uma sessão autenticada")
    }
}
