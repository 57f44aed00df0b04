/*
 * Seeds two conversations with "a_1" pinned and a premium plan, then opens the drawer. The test
 * checks the profile name and e-mail, the plan label, and that Viagem precedes Bolo with the pin
 * marker directly before it.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import org.junit.Assert.assertTrue
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class DrawerTest : LaraHostJob() {
    @Test
    fun drawerShowsProfilePlanAndPinnedFirst() {
        val ana = "ana@example.com"
        BackendStandIn.seedConversation(ana, "a_1", "Viagem", emptyList())
        BackendStandIn.seedConversation(ana, "b_2", "Bolo", emptyList())
        BackendStandIn.setPins(ana, listOf("a_1"))
        BackendStandIn.plan(ana, "premium")
        host.loginWithEmail(ana)
        host.click("Menu")
        host.waitForText("Plano premium")
        val t = host.screenTexts()
        val i = t.indexOf("Viagem")
        // On failure the message prints every screen text, and the expected name "ana" is never
        // seeded directly.
        assertTrue("$t", t.containsAll(listOf("ana", ana)) && t[i - 1] == "📌" && i < t.indexOf("Bolo"))
    }
}
