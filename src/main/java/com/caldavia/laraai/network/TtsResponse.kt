/*
 * Speech-synthesis reply: the audio string, optional provider and model, and flags for fallback
 * use and history persistence.
 */
package com.caldavia.laraai.network

import com.google.gson.annotations.SerializedName

data class TtsResponse(
    val audio: String,
    val provider: String? = null,
    val model: String? = null,
    @SerializedName("fallback_used") val fallbackUsed: Boolean = false,
    @SerializedName("history_persisted") val historyPersisted: Boolean = false
)
