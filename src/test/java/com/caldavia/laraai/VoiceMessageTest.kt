/*
 * Records a voice message and waits up to 60 seconds for an Ouvir áudio control beside the answer.
 * It checks that the request carried the transcribed text and a /midia/ path for the user's audio.
 * After a relaunch it reopens the conversation from the menu and expects the stored answer to
 * still offer its audio.
 */
package com.caldavia.laraai

import android.Manifest
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import com.caldavia.laraai.stubs.MicrophoneStandIn
import org.junit.Assert.assertTrue
import org.junit.Test

class VoiceMessageTest : LaraHostJob() {
    @Test
    fun voiceMessage() {
        host.loginWithEmail()
        host.permissionAnswers[Manifest.permission.RECORD_AUDIO] = true
        host.click("Gravar áudio")
        host.click("Parar gravação")
        val audio = hasContentDescription("Ouvir áudio") and hasAnySibling(hasText("Você disse", substring = true))
        val comAudio = { host.compose.onAllNodes(audio).fetchSemanticsNodes().isNotEmpty() }
        host.waitUntil("the spoken answer", 60_000, comAudio)
        val r = BackendStandIn.chatRequests.single()
        assertTrue(r["audio_user"].asString.startsWith("/midia/"))
        // The transcription from BackendStandIn ends with the uploaded byte count, which ties the
        // sent text to the length of MicrophoneStandIn.tone().
        assertTrue(r["mensagem"].asString.endsWith("com ${MicrophoneStandIn.tone().size} bytes."))
        host.relaunch()
        host.waitForChat()
        host.click("Menu")
        // The conversation title is the first five words of the transcription: Não consigo ouvir
        // áudio aqui,.
        host.waitForText("Não consigo ouvir áudio aqui,")
        host.click("Não consigo ouvir áudio aqui,")
        host.waitUntil("the stored spoken answer", condition = comAudio)
    }
}
