/*
 * Speech-synthesis request body: text plus session and request ids under snake_case JSON keys.
 */
package com.caldavia.laraai.network

import com.google.gson.annotations.SerializedName

data class TtsRequest(
    val texto: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("request_id") val requestId: String
)
