package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import org.robolectric.shadows.ShadowToast
import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun pinIsSavedAndARefusedUnpinReverts() {
        BackendStandIn.seedConversation("ana@example.com", "passeio_1", "Passeio", emptyList())
        BackendStandIn.seedConversation("ana@example.com", "bolo_2", "Bolo", emptyList())
        val fixadaPrimeiro = { host.screenTexts().let { it.indexOf("Passeio") in 1 until it.indexOf("Bolo") && it[it.indexOf("Passeio") - 1] == "📌" } }
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.click("Menu")
        host.waitForText("Bolo")
        host.click("Opções de Passeio")
        host.click("Fixar")
        host.waitUntil("the pinned row first", condition = fixadaPrimeiro)
        BackendStandIn.refused += "pins"
        host.click("Opções de Passeio")
        host.click("Desafixar")
        host.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Não foi possível salvar a fixação." }
        host.waitUntil("the reverted pin", condition = fixadaPrimeiro)
        BackendStandIn.refused -= "pins"
        host.relaunch()
        host.waitUntil("the stored pin", condition = fixadaPrimeiro)
    }
}
