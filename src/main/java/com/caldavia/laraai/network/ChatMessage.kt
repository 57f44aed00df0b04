/*
 * Chat message model where, under Gson, only the audio and request-id fields use snake_case keys.
 * imageUri holds an Android Uri, and attachments defaults to empty.
 */
package com.caldavia.laraai.network

import android.net.Uri
import com.google.gson.annotations.SerializedName

data class ChatMessage(
    val role: String, val content: String, val hora: String? = null,
    val imageUri: Uri? = null, val imageUrl: String? = null,
    val attachments: List<ChatAttachment> = emptyList(),
    val videoUrl: String? = null,
    @SerializedName("audio_url") val audioUrl: String? = null,
    @SerializedName("audio_mime") val audioMime: String? = null,
    @SerializedName("request_id") val requestId: String? = null,
)
