package com.caldavia.laraai


import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FirstMessageTitleTest : LaraHostJob() {
    @Test
    fun firstMessageGetsItsTitleIntoTheDrawerAndTheNextOneScrollsIntoView() {
        host.loginWithEmail()
        host.type("Mensagem", "Quais são as capitais do Sul?")
        host.click("Enviar")
        host.waitUntil("the title in the drawer") { "Quais são as capitais do" in host.screenTexts() }
        // A start that reaches the service during its last 350 ms after an answer is dropped: a user is slower.
        host.waitUntil("the first request's service to stop") { shadowOf(host.service!!).isStoppedBySelf }
        host.type("Mensagem", "E qual é a maior?")
        host.click("Enviar")
        host.waitForText("Você disse: E qual é a maior?")
    }
}
