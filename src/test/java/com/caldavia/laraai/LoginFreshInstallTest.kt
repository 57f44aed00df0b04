package com.caldavia.laraai

import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginFreshInstallTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun freshInstallShowsTheLoginScreen() {
        host.launch()
        host.waitUntil("the login screen") { host.onLoginScreen }
        host.waitForText("Enviar código")
        assertNull(host.prefs().getString("jwt_token", null))
    }
}
