package com.caldavia.laraai

import androidx.compose.ui.test.onNodeWithContentDescription
import com.caldavia.laraai.stubs.BackendStandIn
import org.junit.Assert.assertTrue
import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenConversationTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun openingAConversationShowsItsMessagesAndMedia() {
        BackendStandIn.seedConversation("ana@example.com", "passeio_1", "Passeio", listOf(
            mapOf("role" to "user", "content" to "Como foi o passeio?"),
            mapOf("role" to "assistant", "content" to "Foi ótimo! <img src='/midia/foto.png'> <audio src='/midia/voz.wav'></audio>" +
                "\$\$ACTIONS\$\$[{\"acao\":\"ligar\"}]")))
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.click("Menu")
        host.waitForText("Passeio")
        host.click("Passeio")
        host.waitForText("Como foi o passeio?")
        host.waitForText("Foi ótimo!")
        host.compose.onNodeWithContentDescription("Imagem").assertExists()
        host.compose.onNodeWithContentDescription("Ouvir áudio").assertExists()
        assertTrue(host.screenTexts().none { "ACTIONS" in it || "<" in it })
    }
}
