/*
 * Holds the fixed inputs of one chat request, timestamped when the instance is created.
 */
package com.caldavia.laraai.background

data class ChatExecutionMetadata(
    val requestId: String,
    val sessionId: String,
    val originalMessage: String,
    val voiceRequest: Boolean,
    val firstMessage: Boolean,
    val createdAt: Long = System.currentTimeMillis(),
)
