package com.caldavia.laraai

import com.caldavia.laraai.stubs.LaraHostJob
import com.caldavia.laraai.stubs.StandInJwt
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginEmailTest : LaraHostJob() {
    @Test
    fun emailCodeLogsIn() {
        host.loginWithEmail()
        val token = host.prefs().getString("jwt_token", null)!!
        assertEquals("ana@example.com", StandInJwt.verify(token)?.get("email"))
    }
}
