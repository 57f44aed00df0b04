package com.caldavia.laraai


import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class FirstMessageTitleTest : LaraHostJob() {
    @Test
    fun firstMessageGetsItsTitleIntoTheDrawer() {
        host.loginWithEmail()
        host.type("Mensagem", "Quero aprender a tocar violão hoje")
        host.click("Enviar")
        host.waitUntil("the title in the drawer") { "Quero aprender a tocar violão" in host.screenTexts() }
    }
}
