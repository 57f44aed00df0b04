/*
 * Seeds one conversation displayed as Passeio, renames it from its options menu to Férias na
 * Bahia, and checks that the old name is gone from the screen once the new one is shown.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import org.junit.Assert.assertFalse
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class RenameTest : LaraHostJob() {
    @Test
    fun renameShowsTheNewNameFromTheServer() {
        BackendStandIn.seedConversation("ana@example.com", "passeio_1", "Passeio", emptyList())
        host.loginWithEmail()
        host.click("Menu")
        host.waitForText("Passeio")
        host.click("Opções de Passeio")
        host.click("Renomear")
        host.type("Novo nome", "Férias na Bahia")
        host.click("Salvar")
        // Waiting for the Renomear conversa text to disappear as well keeps the final check from
        // running while the rename dialog may still be open.
        host.waitUntil("the new name") { host.screenTexts().let { "Férias na Bahia" in it && "Renomear conversa" !in it } }
        assertFalse("Passeio" in host.screenTexts())
    }
}
