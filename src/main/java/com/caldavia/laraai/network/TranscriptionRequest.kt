/*
 * Request body for an audio payload and session; session_id and mime_type are renamed by
 * SerializedName.
 */
package com.caldavia.laraai.network

import com.google.gson.annotations.SerializedName

data class TranscriptionRequest(
    val audio: String,
    @SerializedName("session_id") val sessionId: String,
    val filename: String? = null,
    @SerializedName("mime_type") val mimeType: String? = null
)
