/*
 * Sends a first message and waits until the drawer lists a title taken from it, then sends a
 * second message and waits for its echoed reply.
 */
package com.caldavia.laraai


import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class FirstMessageTitleTest : LaraHostJob() {
    @Test
    fun firstMessageGetsItsTitleIntoTheDrawerAndTheNextOneScrollsIntoView() {
        host.loginWithEmail()
        host.type("Mensagem", "Quais são as capitais do Sul?")
        host.click("Enviar")
        // The expected title is the opening words of the message, not the whole question.
        host.waitUntil("the title in the drawer") { "Quais são as capitais do" in host.screenTexts() }
        host.type("Mensagem", "E qual é a maior?")
        host.click("Enviar")
        host.waitForText("Você disse: E qual é a maior?")
    }
}
