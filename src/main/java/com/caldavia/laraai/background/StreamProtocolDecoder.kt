/*
 * Turns a streamed text response, which arrives in arbitrary chunks, into StreamDelta items
 * carrying visible text, status labels or a signal to clear earlier text. push appends each chunk
 * to a shared buffer, decodes every complete line through decodeLine, handles a trailing clear
 * marker, and releases long partial text while holding back its last 20 characters. finish decodes
 * whatever remains without adding a newline. Because the buffer carries over between calls, finish
 * belongs after the last push of a stream.
 */
package com.caldavia.laraai.background

class StreamProtocolDecoder {
    /**
     * Text not yet emitted, carried across push calls; only finish empties it completely.
     */
    private val pendingLine = StringBuilder()

    /**
     * Both the plain and the U+FE0F-suffixed form of some markers are listed so either spelling of
     * the marker matches.
     */
    private val statusPrefixes = setOf(
        "⚽", "🧠", "🌤\uFE0F", "🌤", "💾", "🪙", "🔎", "🌍", "📈",
        "🎨", "🖼\uFE0F", "🖼", "🏠", "🔐", "🎙\uFE0F", "🎙", "👁\uFE0F", "👁"
    )

    fun push(chunk: String): List<StreamDelta> {
        if (chunk.isEmpty()) return emptyList()
        val deltas = mutableListOf<StreamDelta>()
        pendingLine.append(chunk.replace("\r\n", "\n"))

        while (true) {
            val index = pendingLine.indexOf("\n")
            if (index < 0) break
            val line = pendingLine.substring(0, index)
            pendingLine.delete(0, index + 1)
            deltas += decodeLine(line, hadNewLine = true)
        }

        // A clear marker can arrive without a newline. Flush only the text
        // accumulated immediately before it, then emit the clear.
        val currentLine = pendingLine.toString()
        val clearIndex = currentLine.lastIndexOf("<CLEAR>")
        if (clearIndex >= 0) {
            val before = currentLine.substring(0, clearIndex)
            if (before.isNotEmpty()) deltas += StreamDelta(visibleText = before)
            pendingLine.delete(0, clearIndex + "<CLEAR>".length)
            deltas += StreamDelta(clearPreviousText = true)
        }

        // Flush safe partial text periodically, while keeping small end windows
        // pending so status markers split across chunks can still be classified.
        if (pendingLine.length >= 48) {
            val partial = pendingLine.toString()
            // A buffer that starts with a status marker is held whole until a newline or finish,
            // so the whole line can become one status instead of leaking out as text.
            val looksLikePossibleStatus = statusPrefixes.any { prefix ->
                partial.trimStart().startsWith(prefix)
            }
            if (!looksLikePossibleStatus) {
                // For example, 60 buffered characters with no marker emit the first 40 and keep
                // the last 20 pending.
                val safeLength = pendingLine.length - 20
                if (safeLength > 0) {
                    deltas += StreamDelta(visibleText = pendingLine.substring(0, safeLength))
                    pendingLine.delete(0, safeLength)
                }
            }
        }

        // Drops deltas equal to a default-constructed StreamDelta, such as a blank decoded line.
        return deltas.filterNot { it == StreamDelta() }
    }

    fun finish(): List<StreamDelta> {
        if (pendingLine.isEmpty()) return emptyList()
        val line = pendingLine.toString()
        pendingLine.clear()
        // No newline is appended, because the stream ended mid-line.
        return listOf(decodeLine(line, hadNewLine = false)).filterNot { it == StreamDelta() }
    }

    private fun decodeLine(line: String, hadNewLine: Boolean): StreamDelta {
        var cleaned = line
        var shouldClear = false

        if ("<CLEAR>" in cleaned) {
            // Keep only the text after the last clear marker.
            cleaned = cleaned.substringAfterLast("<CLEAR>")
            shouldClear = true
        }

        val trimmed = cleaned.trim()
        // After trimming, a marker line longer than 280 characters is treated as ordinary text.
        val statusPrefix = statusPrefixes.firstOrNull { prefix ->
            trimmed.startsWith(prefix) && trimmed.length <= 280
        }

        if (statusPrefix != null) {
            val status = trimmed
                .removePrefix(statusPrefix)
                .trim()
                .replace(Regex("\\s+"), " ")
                .ifBlank {
                    // Generic label for a marker that carries no status text.
                    when (statusPrefix) {
                        "⚽" -> "Consultando dados esportivos…"
                        "🧠" -> "Analisando a solicitação…"
                        "🌤", "🌤\uFE0F" -> "Consultando previsão do tempo…"
                        "💾" -> "Salvando resultado…"
                        "🪙" -> "Consultando dados financeiros…"
                        "🔎", "🌍" -> "Pesquisando fontes na web…"
                        "📈" -> "Consultando dados financeiros…"
                        "🎨", "🖼", "🖼\uFE0F" -> "Gerando conteúdo visual…"
                        "🏠" -> "Executando integração residencial…"
                        "🔐" -> "Validando sessão…"
                        "🎙", "🎙\uFE0F" -> "Processando áudio…"
                        "👁", "👁\uFE0F" -> "Analisando a solicitação…"
                        else -> "Processando solicitação…"
                    }
                }
            return StreamDelta(status = status, clearPreviousText = shouldClear)
        }

        // Restores the newline that push stripped when it split the line.
        val text = if (hadNewLine) "$cleaned\n" else cleaned
        return StreamDelta(visibleText = text, clearPreviousText = shouldClear)
    }
}
