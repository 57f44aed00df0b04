/*
 * Sends a 120-word message and records a snapshot of every screen until the enabled Gravar áudio
 * button returns. It then checks three things: the status appeared as its own text, partial answer
 * text showed before the history line arrived, and the final rendering has no literal ** markers.
 */
package com.caldavia.laraai

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import org.junit.Assert.assertTrue
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class SendTextTest : LaraHostJob() {
    @Test
    fun statusThenStreamThenMarkdown() {
        host.loginWithEmail()
        // Words p0 through p119, joined by spaces.
        host.type("Mensagem", List(120) { "p$it" }.joinToString(" "))
        host.click("Enviar")
        val telas = mutableListOf<String>()
        host.waitUntil("the answer") {
            telas += host.screenTexts().joinToString("|")
            host.compose.onAllNodes(hasContentDescription("Gravar áudio") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(telas.any { "|Analisando a solicitação|" in it })
        assertTrue(telas.any { "Você disse: p0" in it && "Histórico:" !in it })
        assertTrue(telas.last().let { "|Histórico: 1 mensagens anteriores.|" in it && "**" !in it })
    }
}
