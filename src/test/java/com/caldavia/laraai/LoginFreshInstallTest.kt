/*
 * Launches with no stored session and expects the login screen, its send-code button and no saved
 * jwt_token.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Assert.assertNull
import org.junit.Test

class LoginFreshInstallTest : LaraHostJob() {
    @Test
    fun freshInstallShowsTheLoginScreen() {
        host.launch()
        host.waitUntil("the login screen") { host.onLoginScreen }
        host.waitForText("Enviar código")
        assertNull(host.prefs().getString("jwt_token", null))
    }
}
