// Stand-in for the HS256 JWTs of Supabase Auth and of the Google account, shared by the stand-ins.
package com.caldavia.laraai.stubs

import com.google.gson.Gson
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object StandInJwt {
    private val gson = Gson()
    /**
     * Every token is signed with this one fixed HMAC key, unlike Supabase Auth and Google, which
     * sign with their own keys.
     */
    private val key = SecretKeySpec("lara-stand-in-secret".toByteArray(), "HmacSHA256")
    private val enc = Base64.getUrlEncoder().withoutPadding()

    private fun mac(s: String) = enc.encodeToString(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(s.toByteArray()))

    fun sign(claims: Map<String, Any?>): String {
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            enc.encodeToString(gson.toJson(claims).toByteArray())
        return head + "." + mac(head)
    }

    @Suppress("UNCHECKED_CAST")
    fun verify(token: String): Map<String, Any?>? = runCatching {
        val p = token.split(".")
        if (p.size != 3 || !MessageDigest.isEqual(mac(p[0] + "." + p[1]).toByteArray(), p[2].toByteArray())) return null
        val claims = gson.fromJson(String(Base64.getUrlDecoder().decode(p[1])), Map::class.java) as Map<String, Any?>
        val exp = (claims["exp"] as? Number)?.toLong() ?: return null
        claims.takeIf { exp > System.currentTimeMillis() / 1000 }
    }.getOrNull()
}
