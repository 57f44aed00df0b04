// Stand-in for the Lara backend (BuildConfig.BASE_URL): history, pins, profile, streamed chat, titles,
// transcription, espeak-ng TTS, stored documents and media.
package com.caldavia.laraai.stubs

import com.caldavia.laraai.BuildConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLConnection
import java.text.Normalizer
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object BackendStandIn {
    private class Conversa(var exibicao: String, var ts: Double, val msgs: MutableList<JsonObject> = mutableListOf())
    private class Usuario { var plano = "gratuito"; var pins = listOf<String>(); val convs = HashMap<String, Conversa>(); var pendente: String? = null }
    private class Arquivo(val dono: String?, val bytes: ByteArray, val mime: String)

    private val gson = Gson()
    private val usuarios = HashMap<String, Usuario>()
    private val documentos = ConcurrentHashMap<String, Arquivo>()
    private val midia = ConcurrentHashMap<String, Arquivo>()
    private val seq = AtomicInteger()
    private var ultimoTs = 0.0
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    val chatRequests: List<JsonObject> = CopyOnWriteArrayList()
    val ttsTexts: List<String> = CopyOnWriteArrayList()
    val refused: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile var rejectAllTokens = false

    @Synchronized fun start() {
        if (server != null) return
        pool = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(BuildConfig.BASE_URL).port), 0).apply {
            executor = pool
            createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
            start()
        }
    }

    @Synchronized fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    @Synchronized fun seedConversation(email: String, nome: String, nomeExibicao: String, messages: List<Map<String, Any?>>) {
        usuario(email).convs[nome] = Conversa(nomeExibicao, agora(), messages.map { gson.toJsonTree(it).asJsonObject }.toMutableList())
    }

    @Synchronized fun setPins(email: String, pins: List<String>) { usuario(email).pins = pins.toList() }

    @Synchronized fun plan(email: String, plano: String) { usuario(email).plano = plano }

    private fun usuario(email: String) = usuarios.getOrPut(email.lowercase()) { Usuario() }

    @Synchronized private fun agora() = maxOf(System.currentTimeMillis() / 1000.0, ultimoTs + 0.001).also { ultimoTs = it }

    private fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.req(k: String) = requireNotNull(s(k)) { "Campo '$k' ausente" }
    private fun JsonObject.lista(k: String) = getAsJsonArray(k)?.toList().orEmpty()
    private fun b64(s: String) = Base64.getMimeDecoder().decode(s)

    private fun guardar(onde: MutableMap<String, Arquivo>, nome: String, bytes: ByteArray, dono: String?, mime: String?) =
        "${seq.incrementAndGet()}_${nome.replace(Regex("[^A-Za-z0-9._-]"), "_")}".also {
            onde[it] = Arquivo(dono, bytes, mime ?: URLConnection.guessContentTypeFromName(nome) ?: "application/octet-stream")
        }

    private fun handle(ex: HttpExchange) {
        val rota = ex.requestURI.path.removePrefix(URI(BuildConfig.BASE_URL).path)
        val nome = rota.substringBefore('/')
        val arg = rota.substringAfter('/', "")
        if (nome in refused) return reply(ex, 500, detail("Falha simulada em $nome"))
        if (ex.requestMethod == "GET" && nome == "midia") return servir(ex, midia[arg])
        val email = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { StandInJwt.verify(it)?.get("email") as? String }?.lowercase()
        if (rejectAllTokens || email == null) return reply(ex, 401, detail("Token inválido ou expirado"))
        val body by lazy { JsonParser.parseString(ex.requestBody.reader().readText()).asJsonObject }
        try {
            val u = synchronized(this) { usuario(email) }
            when ("${ex.requestMethod} $nome") {
                "GET historicos" -> reply(ex, 200, synchronized(this) {
                    u.convs.entries.sortedByDescending { it.value.ts }.map { (id, c) ->
                        mapOf("nome" to id, "nome_exibicao" to c.exibicao, "timestamp" to c.ts, "data" to
                            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").withZone(ZoneId.systemDefault())
                                .format(Instant.ofEpochMilli((c.ts * 1000).toLong())))
                    }
                })
                "GET historico" -> synchronized(this) { u.convs[arg]?.msgs?.toList() }
                    ?.let { reply(ex, 200, it) } ?: reply(ex, 404, detail("Conversa não encontrada"))
                "DELETE deletar_historico" -> if (synchronized(this) { u.convs.remove(arg) } != null)
                    reply(ex, 200, mapOf("ok" to true)) else reply(ex, 404, detail("Conversa não encontrada"))
                "POST renomear_historico" -> {
                    val novo = body.req("novo").also { require(it.isNotBlank()) { "Nome vazio" } }
                    synchronized(this) { u.convs[body.req("antigo")]?.also { it.exibicao = novo } }
                        ?.let { reply(ex, 200, mapOf("ok" to true)) } ?: reply(ex, 404, detail("Conversa não encontrada"))
                }
                "GET pins" -> reply(ex, 200, u.pins)
                "POST pins" -> {
                    val pins = body.lista("pins").map { it.asString }
                    synchronized(this) { u.pins = pins }
                    reply(ex, 200, mapOf("pins" to pins))
                }
                "GET perfil" -> reply(ex, 200, mapOf("usuario" to mapOf("plano_atual" to u.plano)))
                "POST conversar" -> conversar(ex, email, u, body)
                "POST gerar_titulo" -> {
                    val palavras = body.req("mensagem").split(Regex("\\s+")).filter { it.isNotBlank() }.take(5)
                        .joinToString(" ").ifBlank { "Nova conversa" }
                    val arquivo = body.req("arquivo")
                    val id = synchronized(this) {
                        val antigo = arquivo.ifBlank { u.pendente.orEmpty() }
                        val c = u.convs.remove(antigo) ?: return reply(ex, 404, detail("Conversa não encontrada"))
                        if (u.pendente == antigo) u.pendente = null
                        val slug = Normalizer.normalize(palavras, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")
                            .lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').ifBlank { "conversa" }
                        "${slug}_${seq.incrementAndGet()}".also { c.exibicao = palavras; u.convs[it] = c }
                    }
                    reply(ex, 200, mapOf("novo_arquivo" to id))
                }
                "POST transcrever" -> {
                    body.req("session_id")
                    val bytes = b64(body.req("audio"))
                    val arquivo = body.s("filename") ?: "audio"
                    val nomeMidia = guardar(midia, arquivo, bytes, null, body.s("mime_type") ?: "audio/mp4")
                    // In this stub, transcrever returns a fixed sentence naming the file and its
                    // size, and always reports "pt", instead of a transcription of the audio. The
                    // app passes this text on as the user's message.
                    reply(ex, 200, mapOf("idioma_detectado" to "pt", "audio_url" to "/midia/$nomeMidia",
                        "texto" to "Não consigo ouvir áudio aqui, mas recebi o arquivo $arquivo com ${bytes.size} bytes."))
                }
                "POST tts_premium" -> tts(ex, u, body)
                "GET arquivo" -> servir(ex, documentos[arg]?.takeIf { it.dono == email })
                else -> reply(ex, 404, detail("Rota desconhecida"))
            }
        } catch (e: Exception) {
            if (ex.responseCode == -1) reply(ex, if (e is IOException) 500 else 400, detail(e.message ?: "Requisição inválida"))
        }
    }

    private fun conversar(ex: HttpExchange, email: String, u: Usuario, b: JsonObject) {
        (chatRequests as MutableList<JsonObject>) += b
        val mensagem = b.req("mensagem")
        val arquivo = b.req("arquivo")
        val imagens = b.lista("imagens").map { el ->
            val uri = el.asString.also { require(it.startsWith("data:") && ";base64," in it) { "Imagem sem data: URI" } }
            val mime = uri.substringAfter("data:").substringBefore(';')
            guardar(midia, "imagem." + mime.substringAfter('/').replace("jpeg", "jpg"), b64(uri.substringAfter(",")), null, mime)
        }
        val docs = b.lista("arquivos_texto").map { it.asJsonObject.let { o -> Triple(o.req("nome"), "document", o.req("conteudo").toByteArray()) } } +
            b.lista("arquivos_compactados").map { it.asJsonObject.let { o -> Triple(o.req("nome"), "archive", b64(o.req("conteudo_b64"))) } }
        val links = docs.map { (n, _, bytes) -> guardar(documentos, n, bytes, email, null) }
        val local = b.s("localizacao")
        val resposta = buildString {
            append("**Você disse:** ").append(mensagem.ifBlank { "(sem texto)" }).append("\n\n")
            if (imagens.isNotEmpty()) append("**Imagens recebidas:** ${imagens.size}\n\n")
            imagens.forEach { append("<img src='/midia/$it'>\n\n") }
            if (docs.isNotEmpty()) append("**Documentos recebidos:**\n")
            docs.forEachIndexed { i, (n, _, bytes) -> append("- [$n](/arquivo/${links[i]}) (${bytes.size} bytes)\n") }
            if (docs.isNotEmpty()) append("\n")
            if (local != null) append("**Localização:** $local\n\n")
            append("**Histórico:** ${b.lista("historico").size} mensagens anteriores.")
        }
        val id = synchronized(this) { arquivo.ifBlank { "nova_${seq.incrementAndGet()}".also { u.pendente = it } } }
        ex.responseHeaders["Content-Type"] = "text/plain; charset=utf-8"
        ex.sendResponseHeaders(200, 0)
        fun enviar(s: String, pausa: Long = 40) { ex.responseBody.write(s.toByteArray()); ex.responseBody.flush(); Thread.sleep(pausa) }
        enviar("🧠 Analisando a solicitação\n", 400)
        resposta.split(Regex("(?<=\\s)")).chunked(6).forEach { enviar(it.joinToString("")) }
        val hora = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))
        val rid = b.s("request_id")
        val doUsuario = mapOf("role" to "user", "content" to mensagem, "hora" to hora, "request_id" to rid,
            "image_url" to imagens.firstOrNull()?.let { BuildConfig.BASE_URL.trimEnd('/') + "/midia/$it" }, "audio_url" to b.s("audio_user"),
            "attachments" to docs.map { (n, kind, bytes) -> mapOf("name" to n, "kind" to kind, "size" to bytes.size) })
        val daLara = mapOf("role" to "assistant", "content" to resposta, "hora" to hora, "request_id" to rid)
        synchronized(this) {
            val c = u.convs.getOrPut(id) { Conversa(if (arquivo.isBlank()) "Nova conversa" else id, 0.0) }
            c.msgs += listOf(doUsuario, daLara).map { gson.toJsonTree(it).asJsonObject }
            c.ts = agora()
        }
    }

    private fun tts(ex: HttpExchange, u: Usuario, b: JsonObject) {
        val texto = b.req("texto").also { require(it.isNotBlank()) { "Texto vazio" } }
        (ttsTexts as MutableList<String>) += texto
        val sessao = b.req("session_id")
        val rid = b.req("request_id")
        val wav = File.createTempFile("tts", ".wav")
        val bytes = try {
            val p = ProcessBuilder("espeak-ng", "-v", "pt-br", "-w", wav.path, texto)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw IOException("espeak-ng falhou")
            wav.readBytes()
        } finally { wav.delete() }
        val nomeMidia = guardar(midia, "tts_$rid.wav", bytes, null, "audio/wav")
        val persistido = synchronized(this) {
            u.convs[sessao]?.msgs?.lastOrNull { it.s("role") == "assistant" && it.s("request_id") == rid }
                ?.apply { addProperty("audio_url", "/midia/$nomeMidia"); addProperty("audio_mime", "audio/wav") } != null
        }
        reply(ex, 200, mapOf("audio" to Base64.getEncoder().encodeToString(bytes), "provider" to "espeak-ng",
            "model" to "pt-br", "fallback_used" to false, "history_persisted" to persistido))
    }

    private fun detail(text: String) = mapOf("detail" to text)

    private fun servir(ex: HttpExchange, a: Arquivo?) {
        if (a == null) return reply(ex, 404, detail("Arquivo não encontrado"))
        ex.responseHeaders["Content-Type"] = a.mime
        ex.sendResponseHeaders(200, a.bytes.size.toLong())
        ex.responseBody.write(a.bytes)
    }

    private fun reply(ex: HttpExchange, code: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders["Content-Type"] = "application/json; charset=utf-8"
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
