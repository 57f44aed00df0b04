/*
 * Logs in and relaunches, then fails if the login screen shows on any poll before the chat
 * appears, not only at the end.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Assert.assertFalse
import org.junit.Test

class SecondLaunchValidSessionTest : LaraHostJob() {
    @Test
    fun validSessionGoesStraightToChat() {
        host.loginWithEmail()
        host.relaunch()
        var viuLogin = false
        host.waitUntil("the chat screen") { viuLogin = viuLogin || host.onLoginScreen; host.loggedIn }
        assertFalse(viuLogin)
    }
}
