/*
 * Checks that when the auth server has revoked every session and the backend rejects every token,
 * sending a message returns to the login screen and removes the stored jwt_token.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.AuthStandIn
import com.caldavia.laraai.stubs.BackendStandIn
import org.junit.Assert.assertNull
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class Conversar401Test : LaraHostJob() {
    @Test
    fun unrefreshable401OnConversarGoesToLogin() {
        host.loginWithEmail()
        // Waiting for the plan label lets login finish before the tokens are revoked.
        host.waitForText("Plano gratuito")
        AuthStandIn.revokeAll()
        BackendStandIn.rejectAllTokens = true
        host.type("Mensagem", "Olá")
        host.click("Enviar")
        host.waitUntil("the login screen") { host.onLoginScreen }
        assertNull(host.prefs().getString("jwt_token", null))
    }
}
