/*
 * Logs in, makes BackendStandIn answer 401 to every token, relaunches, and expects the login
 * screen with the stored jwt_token removed.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Assert.assertNull
import org.junit.Test

class SessionExpiredAtStartTest : LaraHostJob() {
    @Test
    fun backendRefusingTheTokenAtStartGoesToLogin() {
        host.loginWithEmail()
        BackendStandIn.rejectAllTokens = true
        host.relaunch()
        host.waitUntil("the login screen") { host.onLoginScreen }
        assertNull(host.prefs().getString("jwt_token", null))
    }
}
