/*
 * Attachment metadata with a name, a kind defaulting to "document", and an optional size.
 */
package com.caldavia.laraai.network

data class ChatAttachment(
    val name: String, val kind: String = "document", val size: Long? = null
)
