/*
 * Requests an e-mail code, types a wrong one and expects the auth error text, the login screen and
 * no stored token.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.AuthStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginWrongCodeTest : LaraHostJob() {
    @Test
    fun wrongCodeShowsTheErrorAndStaysOnLogin() {
        host.launch()
        host.type("E-mail", "ana@example.com")
        host.click("Enviar código")
        host.waitForText("Código enviado para ana@example.com.")
        // Chooses whichever of 000000 and 111111 differs from the issued code, so the code entered
        // is always wrong.
        host.type("Código", if (AuthStandIn.codeFor("ana@example.com") == "000000") "111111" else "000000")
        host.click("Confirmar")
        host.waitForText("Token has expired or is invalid")
        assertTrue(host.onLoginScreen)
        assertNull(host.prefs().getString("jwt_token", null))
    }
}
