/*
 * Builds the drawer profile from the JWT's second dot-separated segment, decoded as URL-safe
 * Base64 JSON. Name and avatar come from user_metadata, each under two alternative keys; email
 * comes from the top level. Any missing piece keeps the PerfilSessaoUi default.
 */
package com.caldavia.laraai

import android.util.Base64
import org.json.JSONObject

/** Reads the profile from the JWT payload; an unreadable token gives PerfilSessaoUi(). */
fun extrairPerfilVisualDoJwt(token: String): PerfilSessaoUi = runCatching {
    // Fewer than two segments, bad Base64 or invalid JSON all throw here and end as the default
    // profile instead of an exception.
    val payload = JSONObject(
        String(
            Base64.decode(token.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
            Charsets.UTF_8,
        ),
    )
    val meta = payload.optJSONObject("user_metadata") ?: JSONObject()
    // Returns the value of the first key that is non-blank; optString gives an empty string for a
    // missing key, so missing and blank are treated alike.
    fun texto(json: JSONObject, vararg chaves: String) =
        chaves.firstNotNullOfOrNull { json.optString(it).takeIf(String::isNotBlank) }
    val padrao = PerfilSessaoUi()
    PerfilSessaoUi(
        nome = texto(meta, "full_name", "name") ?: padrao.nome,
        email = texto(payload, "email") ?: padrao.email,
        avatarUrl = texto(meta, "avatar_url", "picture") ?: padrao.avatarUrl,
    )
}.getOrDefault(PerfilSessaoUi())
