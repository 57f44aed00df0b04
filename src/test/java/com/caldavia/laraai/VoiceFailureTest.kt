/*
 * Grants microphone permission and forces the recording stop to fail. It then expects the
 * explanatory toast, and checks that a second tap on Gravar áudio still reaches Gravando…, so the
 * failure does not leave recording stuck.
 */
package com.caldavia.laraai

import android.Manifest
import com.caldavia.laraai.stubs.LaraHostJob
import com.caldavia.laraai.stubs.MicrophoneStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class VoiceFailureTest : LaraHostJob() {
    @Test
    fun failedRecording() {
        host.grant(Manifest.permission.RECORD_AUDIO)
        host.loginWithEmail()
        MicrophoneStandIn.failStop = true
        host.click("Gravar áudio")
        host.click("Parar gravação")
        assertEquals("A gravação foi curta demais ou o microfone não conseguiu iniciar corretamente.",
            ShadowToast.getTextOfLatestToast())
        host.click("Gravar áudio")
        host.waitForText("Gravando…")
    }
}
