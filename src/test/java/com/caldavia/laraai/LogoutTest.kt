package com.caldavia.laraai

import com.caldavia.laraai.stubs.AuthStandIn
import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun logoutReturnsToLoginAndEndsTheRemoteSession() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.click("Menu")
        host.click("Sair")
        host.waitUntil("the login screen") { host.onLoginScreen }
        host.waitUntil("the remote sign-out") { "POST /auth/v1/logout" in AuthStandIn.requests }
        assertNull(host.prefs().getString("jwt_token", null))
    }
}
