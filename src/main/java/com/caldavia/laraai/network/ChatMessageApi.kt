/*
 * Minimal message shape with only role and content, and no time, media or attachments.
 */
package com.caldavia.laraai.network

data class ChatMessageApi(val role: String, val content: String)
