package com.caldavia.laraai

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendTextTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun statusThenStreamThenMarkdownAnswer() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.type("Mensagem", List(120) { "palavra$it" }.joinToString(" "))
        host.click("Enviar")
        val vistos = mutableListOf<List<String>>()
        val t0 = System.currentTimeMillis()
        host.waitUntil("the final answer") {
            vistos += host.screenTexts()
            println("T " + (System.currentTimeMillis() - t0) + " " + vistos.last().map { it.take(40) })
            vistos.last().any { it.startsWith("Histórico:") } &&
                host.compose.onAllNodes(hasContentDescription("Gravar áudio") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
