package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import org.junit.Assert.assertTrue
import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewConversationTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun newConversationLeavesOnlyTheGreeting() {
        BackendStandIn.seedConversation("ana@example.com", "passeio_1", "Passeio", listOf(
            mapOf("role" to "user", "content" to "Como foi o passeio?"), mapOf("role" to "assistant", "content" to "Foi ótimo!")))
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.click("Menu")
        host.waitForText("Passeio")
        host.click("Passeio")
        host.waitForText("Foi ótimo!")
        host.click("Menu")
        host.click("Nova conversa")
        host.waitUntil("only the greeting") { host.screenTexts().none { it == "Foi ótimo!" || it == "Como foi o passeio?" } }
        assertTrue(host.screenTexts().any { "Eu sou a Lara" in it })
    }
}
