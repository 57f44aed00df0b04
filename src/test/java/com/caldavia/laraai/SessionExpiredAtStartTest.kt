package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionExpiredAtStartTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun backendRefusingTheTokenAtStartGoesToLogin() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        BackendStandIn.rejectAllTokens = true
        host.relaunch()
        host.waitUntil("the login screen") { host.onLoginScreen }
        assertNull(host.prefs().getString("jwt_token", null))
    }
}
