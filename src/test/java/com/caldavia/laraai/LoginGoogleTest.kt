/*
 * Signs in with a fixed Google account and checks that the saved jwt_token verifies with that
 * account's e-mail and holds its display name under user_metadata.full_name.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.GoogleAccountStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import com.caldavia.laraai.stubs.StandInJwt
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginGoogleTest : LaraHostJob() {
    @Test
    fun googleAccountLogsIn() {
        GoogleAccountStandIn.account = GoogleAccountStandIn.Account("bia@example.com", "Bia Souza", "https://example.com/bia.png")
        host.launch()
        host.click("Entrar com Google")
        host.waitForChat()
        // Either !! fails the test when no token is stored or when the token does not verify.
        val claims = StandInJwt.verify(host.prefs().getString("jwt_token", null)!!)!!
        assertEquals("bia@example.com", claims["email"])
        assertEquals("Bia Souza", (claims["user_metadata"] as Map<*, *>)["full_name"])
    }
}
