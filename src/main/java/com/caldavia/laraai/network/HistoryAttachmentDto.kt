/*
 * Turns one loosely typed history attachment into a ChatAttachment, or into nothing when no usable
 * name remains.
 */
package com.caldavia.laraai.network

import java.util.Locale

data class HistoryAttachmentDto(
    val name: String? = null,
    val kind: String? = null,
    val size: Long? = null,
) {
    fun toChatAttachment(): ChatAttachment? {
        val safeName = name
            ?.replace(Regex("[\\u0000-\\u001F\\u007F]"), "")
            ?.trim()
            ?.take(240)
            .orEmpty()
        if (safeName.isEmpty()) return null
        // Any other kind, null included, becomes document. Negative sizes become null.
        val safeKind = if (kind?.trim()?.lowercase(Locale.ROOT) == "archive") "archive" else "document"
        return ChatAttachment(
            name = safeName,
            kind = safeKind,
            size = size?.takeIf { it >= 0 },
        )
    }
}
