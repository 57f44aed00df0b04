// Stand-in for Supabase Auth (GoTrue): e-mail codes, Google id tokens, refresh and logout, as supabase-kt calls them.
package com.caldavia.laraai.stubs

import com.caldavia.laraai.BuildConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object AuthStandIn {
    private class Conta(val email: String, val nome: String, val avatar: String?)

    private val gson = Gson()
    private val random = SecureRandom()
    private val codes = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, Conta>()
    private var server: HttpServer? = null
    val requests: List<String> = CopyOnWriteArrayList()

    @Synchronized fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(BuildConfig.SUPABASE_URL).port), 0).apply {
            createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
            start()
        }
    }

    @Synchronized fun stop() {
        server?.stop(0)
        server = null
    }

    fun codeFor(email: String): String? = codes[email.trim().lowercase()]

    fun revokeAll() = refreshTokens.clear()

    fun accessTokenFor(email: String, name: String = email.substringBefore('@'), expiresInSeconds: Long = 3600): String =
        token(Conta(email, name, null), expiresInSeconds)

    private fun token(c: Conta, expiresIn: Long) = StandInJwt.sign(mapOf(
        "sub" to userId(c.email), "email" to c.email, "exp" to System.currentTimeMillis() / 1000 + expiresIn,
        "aud" to "authenticated", "role" to "authenticated",
        "user_metadata" to mapOf("full_name" to c.nome, "avatar_url" to c.avatar),
    ))

    private fun userId(email: String) = UUID.nameUUIDFromBytes(email.toByteArray()).toString()

    private fun session(c: Conta): Map<String, Any?> {
        val refresh = UUID.randomUUID().toString()
        refreshTokens[refresh] = c
        return mapOf(
            "access_token" to token(c, 3600), "refresh_token" to refresh, "expires_in" to 3600, "token_type" to "bearer",
            "user" to mapOf("id" to userId(c.email), "aud" to "authenticated", "email" to c.email,
                "user_metadata" to mapOf("full_name" to c.nome, "avatar_url" to c.avatar)),
        )
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        (requests as MutableList<String>) += "${ex.requestMethod} $path"
        if (ex.requestHeaders.getFirst("apikey") != BuildConfig.SUPABASE_ANON_KEY) return reply(ex, 401, msg("Invalid API key"))
        val grant = ex.requestURI.query.orEmpty().split('&').firstOrNull { it.startsWith("grant_type=") }?.substringAfter('=')
        val body = runCatching { JsonParser.parseString(ex.requestBody.reader().readText()).asJsonObject }.getOrNull() ?: JsonObject()
        fun s(k: String) = body.get(k)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        when {
            // Any method other than POST gets 404 here, so GoTrue's GET routes such as
            // /auth/v1/user are not served.
            ex.requestMethod != "POST" -> reply(ex, 404, msg("Not found"))
            path == "/auth/v1/otp" -> {
                val email = s("email").trim().lowercase()
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return reply(ex, 400, msg("Invalid email address"))
                // GoTrue e-mails the code and lets it expire, but here it is only printed and kept
                // in memory for codeFor until a matching verify removes it.
                val code = "%06d".format(random.nextInt(1_000_000))
                codes[email] = code
                println("code for $email: $code")
                reply(ex, 200, emptyMap<String, Any>())
            }
            path == "/auth/v1/verify" -> {
                val email = s("email").trim().lowercase()
                if (s("type") != "email" || s("token").isEmpty() || !codes.remove(email, s("token")))
                    return reply(ex, 403, msg("Token has expired or is invalid"))
                reply(ex, 200, session(Conta(email, email.substringBefore('@'), null)))
            }
            path == "/auth/v1/token" && grant == "id_token" -> {
                val claims = StandInJwt.verify(s("id_token"))
                val email = claims?.get("email") as? String
                if (s("provider") != "google" || claims?.get("iss") != "google-stand-in" || email == null)
                    return reply(ex, 400, msg("Bad ID token"))
                val nome = claims["name"] as? String ?: email.substringBefore('@')
                reply(ex, 200, session(Conta(email.lowercase(), nome, claims["picture"] as? String)))
            }
            path == "/auth/v1/token" && grant == "refresh_token" -> {
                val conta = refreshTokens.remove(s("refresh_token")) ?: return reply(ex, 400, msg("Invalid Refresh Token"))
                reply(ex, 200, session(conta))
            }
            path == "/auth/v1/logout" -> {
                // GoTrue's logout scope query is ignored; every refresh token for that e-mail is
                // dropped, as with the global scope.
                val email = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                    ?.let { StandInJwt.verify(it)?.get("email") }
                if (email != null) refreshTokens.values.removeIf { it.email == email }
                reply(ex, 204, null)
            }
            else -> reply(ex, 404, msg("Not found"))
        }
    }

    private fun msg(text: String) = mapOf("msg" to text)

    private fun reply(ex: HttpExchange, code: Int, body: Any?) {
        if (body == null) return ex.sendResponseHeaders(code, -1)
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders["Content-Type"] = "application/json"
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
