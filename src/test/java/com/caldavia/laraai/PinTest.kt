/*
 * Pins Viagem from its options menu, then makes the backend refuse pin changes. The test checks
 * that unpinning shows a toast and leaves the pin in place, and after the refusal is lifted, that
 * a relaunch still shows the stored pin.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import org.robolectric.shadows.ShadowToast
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class PinTest : LaraHostJob() {
    @Test
    fun pinIsSavedAndARefusedUnpinReverts() {
        listOf("Viagem", "Bolo").forEach { BackendStandIn.seedConversation("ana@example.com", it, it, emptyList()) }
        // Viagem must sit at index 1 or later and before Bolo, with a pin marker somewhere on
        // screen. For example, ["📌", "Viagem", "Bolo"] gives index 1 for Viagem and 2 for Bolo.
        val fixada = { host.screenTexts().let { it.indexOf("Viagem") in 1 until it.indexOf("Bolo") && "📌" in it } }
        host.loginWithEmail()
        host.click("Menu")
        host.waitForText("Bolo")
        host.click("Opções de Viagem")
        host.click("Fixar")
        host.waitUntil("the pin", condition = fixada)
        BackendStandIn.refused += "pins"
        host.click("Opções de Viagem")
        host.click("Desafixar")
        host.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() != null && fixada() }
        // The refusal is lifted before relaunching so the pins can load normally.
        BackendStandIn.refused -= "pins"
        host.relaunch()
        host.waitUntil("the stored pin", condition = fixada)
    }
}
