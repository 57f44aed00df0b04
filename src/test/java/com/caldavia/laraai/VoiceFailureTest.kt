package com.caldavia.laraai

import android.Manifest
import com.caldavia.laraai.stubs.LaraHostRule
import com.caldavia.laraai.stubs.MicrophoneStandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VoiceFailureTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun failedRecording() {
        host.grant(Manifest.permission.RECORD_AUDIO)
        host.launch()
        host.loginWithEmail("ana@example.com")
        MicrophoneStandIn.failStop = true
        host.click("Gravar áudio")
        host.click("Parar gravação")
        assertEquals("A gravação foi curta demais ou o microfone não conseguiu iniciar corretamente.",
            ShadowToast.getTextOfLatestToast())
        host.click("Gravar áudio")
        host.waitForText("Gravando…")
    }
}
