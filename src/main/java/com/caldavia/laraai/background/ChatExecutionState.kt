/*
 * Snapshot of one chat execution's progress and its preview or error text, stamped when built.
 */
package com.caldavia.laraai.background

data class ChatExecutionState(
    val requestId: String,
    val sessionId: String,
    val phase: ChatExecutionPhase,
    val status: String,
    val previewText: String = "",
    val finalResultAvailable: Boolean = false,
    val errorMessage: String? = null,
    val updatedAt: Long = System.currentTimeMillis(),
) {
    /**
     * True for the five in-progress phases; COMPLETED, ERROR and AUTH_REQUIRED give false.
     */
    val running: Boolean
        get() = phase in setOf(
            ChatExecutionPhase.PREPARING,
            ChatExecutionPhase.CONNECTING,
            ChatExecutionPhase.PROCESSING,
            ChatExecutionPhase.STREAMING,
            ChatExecutionPhase.FINALIZING,
        )
}
