/*
 * Writes a saved state to chat_jobs/active_state.json before initialize and checks that
 * ChatExecutionStore restores it. It then updates with a 40,000-character preview. The kept
 * preview must be the first 32,000 characters plus a note under 100 characters ending in segundo
 * plano., and the file on disk must hold that same preview.
 */
package com.caldavia.laraai.background

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatExecutionStoreTest {
    @Test fun restauraDoDiscoELimitaAPrevia() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val salvo = ChatExecutionState("r1", "s1", ChatExecutionPhase.STREAMING, "Gerando", "parcial")
        val arquivo = File(context.filesDir, "chat_jobs/active_state.json").apply { parentFile!!.mkdirs() }
        arquivo.writeText(Gson().toJson(salvo))

        ChatExecutionStore.initialize(context)
        assertEquals(salvo, ChatExecutionStore.state.value)

        ChatExecutionStore.update(salvo.copy(previewText = "a".repeat(40_000)))
        val previa = ChatExecutionStore.state.value!!.previewText
        assertEquals("a".repeat(32_000), previa.take(32_000))
        assert(previa.length < 32_100 && previa.endsWith("segundo plano."))
        assertEquals(previa, Gson().fromJson(arquivo.readText(), ChatExecutionState::class.java).previewText)
    }
}
