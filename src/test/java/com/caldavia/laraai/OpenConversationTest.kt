/*
 * Opens a seeded conversation whose reply mixes text, an img tag, an audio tag and an $$ACTIONS$$
 * suffix. The test checks that "Sim!" appears as its own text, that an image node exists and that
 * an audio play button exists.
 */
package com.caldavia.laraai

import androidx.compose.ui.test.onNodeWithContentDescription
import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class OpenConversationTest : LaraHostJob() {
    @Test
    fun openingShowsMessagesAndMedia() {
        BackendStandIn.seedConversation("ana@example.com", "a_1", "Viagem", listOf(mapOf("role" to "user", "content" to "Foi bom?"),
            mapOf("role" to "assistant", "content" to "Sim! <img src='/midia/f.png'><audio src='/midia/v.wav'></audio>\$\$ACTIONS\$\$[1]")))
        host.loginWithEmail()
        host.openConversation("Viagem")
        host.waitUntil("the messages") { host.screenTexts().containsAll(listOf("Foi bom?", "Sim!")) }
        host.compose.onNodeWithContentDescription("Imagem").assertExists()
        host.compose.onNodeWithContentDescription("Ouvir áudio").assertExists()
    }
}
