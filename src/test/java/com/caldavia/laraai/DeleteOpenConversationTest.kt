/*
 * Seeds one conversation, opens it and deletes it through the drawer's options menu. The test then
 * checks that its title and message leave the screen and that the greeting containing "Eu sou a
 * Lara" is shown.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import org.junit.Assert.assertTrue
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class DeleteOpenConversationTest : LaraHostJob() {
    @Test
    fun deletingTheOpenConversationLeavesTheGreeting() {
        BackendStandIn.seedConversation("ana@example.com", "a_1", "Viagem", listOf(mapOf("role" to "user", "content" to "Foi bom?")))
        host.loginWithEmail()
        host.openConversation("Viagem")
        host.waitForText("Foi bom?")
        host.click("Menu")
        host.click("Opções de Viagem")
        host.click("Apagar")
        host.waitUntil("the deletion") { host.screenTexts().none { it == "Viagem" || it == "Foi bom?" } }
        assertTrue(host.screenTexts().any { "Eu sou a Lara" in it })
    }
}
