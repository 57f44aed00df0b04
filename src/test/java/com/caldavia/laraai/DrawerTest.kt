package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun drawerShowsProfilePlanAndPinnedFirst() {
        BackendStandIn.seedConversation("ana@example.com", "viagem_1", "Viagem a Salvador", emptyList())
        BackendStandIn.seedConversation("ana@example.com", "bolo_2", "Receita de bolo", emptyList())
        BackendStandIn.setPins("ana@example.com", listOf("viagem_1"))
        BackendStandIn.plan("ana@example.com", "premium")
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.click("Menu")
        host.waitForText("Plano premium")
        val t = host.screenTexts()
        assertTrue(t.containsAll(listOf("ana", "ana@example.com", "Receita de bolo")))
        assertEquals("📌", t[t.indexOf("Viagem a Salvador") - 1])
        assertTrue(t.indexOf("Viagem a Salvador") < t.indexOf("Receita de bolo"))
    }
}
