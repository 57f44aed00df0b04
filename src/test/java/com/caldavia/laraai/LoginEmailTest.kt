package com.caldavia.laraai

import com.caldavia.laraai.stubs.LaraHostRule
import com.caldavia.laraai.stubs.StandInJwt
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginEmailTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun emailCodeLogsIn() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        val token = host.prefs().getString("jwt_token", null)!!
        assertEquals("ana@example.com", StandInJwt.verify(token)?.get("email"))
    }
}
