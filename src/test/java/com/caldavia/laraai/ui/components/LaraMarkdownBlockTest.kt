/*
 * Renders one Markdown sample with a link, heading, inline emphasis and code, both bullet markers,
 * both numbered styles, a quote, a fenced block, a table and a rule. It checks the exact texts
 * shown and that tapping the link hands its raw target to the callback.
 */
package com.caldavia.laraai.ui.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaraMarkdownBlockTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun blocosEmLinhaETabela() {
        val links = mutableListOf<String>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            LaraMarkdownText(
                "veja [doc](/arquivo/a.txt)\n### Título\nlinha **forte** e *leve* com `x`\n- um\n* dois\n" +
                    "1. primeiro\n2) segundo\n> citação\n```kotlin\nval a = 1\n```\n| A | B |\n|---|---|\n| 1 | 2 |\n---\nfim",
                { links += it },
                Modifier.verticalScroll(rememberScrollState())
            )
        }
        // An empty substring matches every node with text, and the flattened list keeps tree
        // order, so the expected list also fixes the block order.
        val textos = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text].map { t -> t.text } }
        // Markup is removed, - and * both become •, 2) becomes 2., the fence language and the ---
        // rule add no text, and each table cell is its own node.
        assertEquals(
            listOf("veja doc", "Título", "linha forte e leve com x", "• um", "• dois", "1. primeiro", "2. segundo",
                "citação", "val a = 1", "A", "B", "1", "2", "fim"),
            textos
        )
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("veja doc"))).performClick()
        assertEquals(listOf("/arquivo/a.txt"), links)
    }
}
