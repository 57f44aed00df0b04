/*
 * Checks how StreamProtocolDecoder turns pushed chunks into StreamDelta values: emoji-led lines
 * become statuses, other text passes through even when split, and <CLEAR> drops earlier text.
 */
package com.caldavia.laraai.background

import org.junit.Assert.assertEquals
import org.junit.Test

class StreamProtocolDecoderTest {
    @Test fun linhasDeStatus() {
        val decoder = StreamProtocolDecoder()
        // Runs of spaces and the tab collapse to single spaces, and a bare 🔐 line yields the
        // status Validando sessão….
        assertEquals(
            listOf(
                StreamDelta(status = "Analisando a solicitação"),
                StreamDelta(status = "Consultando o tempo"),
                StreamDelta(status = "Validando sessão…"),
            ),
            decoder.push("🧠 Analisando a solicitação\n🌤\uFE0F Consultando  o \t tempo\n🔐\n")
        )
    }

    @Test fun textoDivididoEntrePedacos() {
        val decoder = StreamProtocolDecoder()
        val texto = "A resposta da Lara chega em pedaços e nenhum deles é status, mesmo longo.\n"
        // Chunks of 7 characters cut words and the newline apart; the final finish flushes
        // whatever text the decoder still holds.
        val deltas = texto.chunked(7).flatMap { decoder.push(it) } + decoder.finish()
        assertEquals(texto, deltas.joinToString("") { it.visibleText })
        assert(deltas.none { it.status != null || it.clearPreviousText })
        // A long line is handed on before its newline, keeping a short tail pending.
        assertEquals(listOf(StreamDelta(visibleText = "x".repeat(30))), StreamProtocolDecoder().push("x".repeat(50)))
    }

    /**
     * When a newline follows in the same push, antigo is never emitted and the new text arrives in
     * one delta with clearPreviousText set.
     */
    @Test fun clearComESemQuebraDeLinhaEFim() {
        assertEquals(
            listOf(StreamDelta(visibleText = "novo\n", clearPreviousText = true)),
            StreamProtocolDecoder().push("antigo<CLEAR>novo\n")
        )
        // Without a newline, abc before <CLEAR> is emitted and the clear comes as its own delta,
        // while def waits for finish; a second finish returns nothing.
        val decoder = StreamProtocolDecoder()
        assertEquals(
            listOf(StreamDelta(visibleText = "abc"), StreamDelta(clearPreviousText = true)),
            decoder.push("abc<CLEAR>def")
        )
        assertEquals(listOf(StreamDelta(visibleText = "def")), decoder.finish())
        assertEquals(emptyList<StreamDelta>(), decoder.finish())
    }
}
