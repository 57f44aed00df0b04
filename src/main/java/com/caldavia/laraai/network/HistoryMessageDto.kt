/*
 * Maps one message from the historico endpoint into a ChatMessage. Entries without a role are
 * dropped, and attachments are cleaned through HistoryAttachmentDto.
 */
package com.caldavia.laraai.network

import com.google.gson.annotations.SerializedName

data class HistoryMessageDto(
    val role: String? = null,
    val content: String? = null,
    val hora: String? = null,
    @SerializedName(value = "image_url", alternate = ["imageUrl"]) val imageUrl: String? = null,
    val attachments: List<HistoryAttachmentDto?>? = null,
    @SerializedName(value = "video_url", alternate = ["videoUrl"]) val videoUrl: String? = null,
    @SerializedName("audio_url") val audioUrl: String? = null,
    @SerializedName("audio_mime") val audioMime: String? = null,
    @SerializedName("request_id") val requestId: String? = null,
) {
    fun toChatMessage(): ChatMessage? {
        // A null, empty or blank role rejects the whole message, while a missing content becomes
        // an empty string.
        val safeRole = role?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // At most nine attachments are kept, counted after null and nameless entries are dropped.
        return ChatMessage(
            role = safeRole,
            content = content.orEmpty(),
            hora = hora,
            imageUrl = imageUrl,
            attachments = attachments.orEmpty()
                .asSequence()
                .mapNotNull { it?.toChatAttachment() }
                .take(9)
                .toList(),
            videoUrl = videoUrl,
            audioUrl = audioUrl,
            audioMime = audioMime,
            requestId = requestId,
        )
    }
}
