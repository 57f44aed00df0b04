package com.caldavia.laraai

import com.caldavia.laraai.stubs.AuthStandIn
import com.caldavia.laraai.stubs.BackendStandIn
import org.junit.Assert.assertNull
import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Conversar401Test {
    @get:Rule val host = LaraHostRule()

    @Test
    fun unrefreshable401OnConversarGoesToLogin() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.waitForText("Plano gratuito")
        AuthStandIn.revokeAll()
        BackendStandIn.rejectAllTokens = true
        host.type("Mensagem", "Olá")
        host.click("Enviar")
        host.waitUntil("the login screen") { host.onLoginScreen }
        assertNull(host.prefs().getString("jwt_token", null))
    }
}
