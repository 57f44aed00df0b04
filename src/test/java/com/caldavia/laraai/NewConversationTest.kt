/*
 * Opens a seeded conversation, starts a new one from the drawer and checks that the old message
 * disappears while the greeting remains.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import org.junit.Assert.assertTrue
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class NewConversationTest : LaraHostJob() {
    @Test
    fun newConversationLeavesOnlyTheGreeting() {
        BackendStandIn.seedConversation("ana@example.com", "a_1", "Viagem", listOf(mapOf("role" to "user", "content" to "Foi bom?")))
        host.loginWithEmail()
        host.openConversation("Viagem")
        host.waitForText("Foi bom?")
        host.click("Menu")
        host.click("Nova conversa")
        // Polls because the switch to the new conversation is not immediate.
        host.waitUntil("the greeting alone") { "Foi bom?" !in host.screenTexts() }
        assertTrue(host.screenTexts().any { "Eu sou a Lara" in it })
    }
}
