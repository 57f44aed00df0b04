/*
 * Asks the Supabase auth client to send a one-time password email to the given address. Nothing is
 * returned.
 */
package com.caldavia.laraai

import com.caldavia.laraai.network.supabaseCliente
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.OTP

internal class TelaLoginLaraEnviarCodigoEmailResultado(
    private val destino: String
) {
    suspend operator fun invoke() {
        supabaseCliente.auth.signInWith(OTP) {
            email = destino
        }
    }
}
