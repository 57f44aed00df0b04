/*
 * Stores an access token that expired a minute ago, paired with revogado, which AuthStandIn never
 * issued. After launch it expects the login screen, a cleared jwt_token preference and a POST to
 * the token endpoint.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.AuthStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SecondLaunchInvalidSessionTest : LaraHostJob() {
    @Test
    fun expiredRevokedSessionGoesToLoginAndIsRemoved() {
        host.storeSession(AuthStandIn.accessTokenFor("ana@example.com", expiresInSeconds = -60), "revogado", -60)
        host.launch()
        host.waitUntil("the login screen") { host.onLoginScreen }
        assertNull(host.prefs().getString("jwt_token", null))
        assertTrue("POST /auth/v1/token" in AuthStandIn.requests)
    }
}
