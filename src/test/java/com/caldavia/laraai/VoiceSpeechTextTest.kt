/*
 * Picks a file for both attach buttons, then sends a voice message and waits for the spoken
 * answer. It checks that the last text sent to TTS has no ** bold markers, no <img tags and no ](
 * link syntax, even though the answer text from BackendStandIn always starts in bold.
 */
package com.caldavia.laraai

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import com.caldavia.laraai.stubs.BackendStandIn
import java.io.File
import org.junit.Assert.assertFalse
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class VoiceSpeechTextTest : LaraHostJob() {
    @Test
    fun spokenAnswerHasNoMarkdown() {
        host.loginWithEmail()
        // The file is named a.png but holds only the three characters png, so it is not a
        // decodable image.
        host.pickedFiles = listOf(File(host.app.cacheDir, "a.png").apply { writeText("png") })
        host.click("Anexar imagem")
        host.click("Anexar documento")
        host.permissionAnswers["android.permission.RECORD_AUDIO"] = true
        host.click("Gravar áudio")
        host.click("Parar gravação")
        host.waitUntil("the answer's audio", 60_000) {
            host.compose.onAllNodes(hasContentDescription("Ouvir áudio") and hasAnySibling(hasText("Você disse:", true)))
                .fetchSemanticsNodes().isNotEmpty()
        }
        val fala = BackendStandIn.ttsTexts.last()
        assertFalse(fala, Regex("\\*\\*|<img|]\\(").containsMatchIn(fala))
    }
}
