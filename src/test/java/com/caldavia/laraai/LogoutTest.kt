/*
 * Logs out from the drawer and checks the return to login, the cleared jwt_token and a POST
 * /auth/v1/logout among the auth server's recorded requests.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.AuthStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Assert.assertNull
import org.junit.Test

class LogoutTest : LaraHostJob() {
    @Test
    fun logoutReturnsToLoginAndEndsTheRemoteSession() {
        host.loginWithEmail()
        host.click("Menu")
        host.click("Sair")
        host.waitUntil("the login screen") { host.onLoginScreen }
        host.waitUntil("the remote sign-out") { "POST /auth/v1/logout" in AuthStandIn.requests }
        assertNull(host.prefs().getString("jwt_token", null))
    }
}
