/*
 * Carries one streamed chunk: visible text, optional status, and a clear flag.
 */
package com.caldavia.laraai.background

data class StreamDelta(
    val visibleText: String = "",
    val status: String? = null,
    val clearPreviousText: Boolean = false,
)
