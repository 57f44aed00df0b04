package com.caldavia.laraai

import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecondLaunchValidSessionTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun validSessionGoesStraightToChat() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.relaunch()
        var viuLogin = false
        host.waitUntil("the chat screen") { viuLogin = viuLogin || host.onLoginScreen; host.loggedIn }
        assertFalse(viuLogin)
    }
}
