package com.caldavia.laraai


import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstMessageTitleTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun firstMessageGetsItsTitleIntoTheDrawer() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.type("Mensagem", "Quero aprender a tocar violão hoje")
        host.click("Enviar")
        host.waitUntil("the title in the drawer") { "Quero aprender a tocar violão" in host.screenTexts() }
    }
}
