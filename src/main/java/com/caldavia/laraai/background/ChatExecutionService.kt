/*
 * Runs one prepared chat request inside a foreground service and records its progress in
 * ChatExecutionStore. Each run reads the stored payload and metadata and sends the request. It
 * decodes the streamed reply through StreamProtocolDecoder and publishes throttled progress states
 * to the store and the ongoing notification. It then saves the final text, an optional new session
 * id and optional TTS audio before writing COMPLETED. Start commands are queued: each launched job
 * joins the one before it, and only the last queued job releases the wake lock and removes the
 * foreground notification. Failures end as ERROR or AUTH_REQUIRED states, and a final notification
 * is posted only while the app is not in the foreground.
 */
package com.caldavia.laraai.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.caldavia.laraai.MainActivity
import com.caldavia.laraai.R
import com.caldavia.laraai.network.ChatRequest
import com.caldavia.laraai.network.NetworkHealth
import com.caldavia.laraai.network.RetrofitClient
import com.caldavia.laraai.network.TtsRequest
import com.caldavia.laraai.security.SessionManager
import java.io.IOException
import java.io.InputStreamReader
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.ResponseBody
import retrofit2.HttpException

class ChatExecutionService : Service() {

    /**
     * SupervisorJob keeps one failed job from cancelling the scope, and the IO dispatcher suits
     * the blocking stream reads; onDestroy cancels this scope, which cancels the running job and
     * every queued one.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Always holds the most recently launched job, the tail of the queue; it is Volatile because
     * onStartCommand writes it while the finally block of each job reads it on an IO thread.
     */
    @Volatile
    private var executionJob: Job? = null

    /**
     * The last text sent to the processing notification, kept so that repeated status messages do
     * not re-post it.
     */
    private var lastNotificationStatus: String? = null
    /**
     * Time of the last state that update persisted; STREAMING updates are persisted at most once
     * per 1.5 s from this mark.
     */
    private var lastStatePersistenceAt = 0L
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()
        // The store is initialized here, before any start command can ask it for a request.
        ChatExecutionStore.initialize(this)
        createNotificationChannels()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Starts with another action, or with no request id, return without posting the
        // notification or launching work.
        if (intent?.action != ACTION_EXECUTE) {
            return START_NOT_STICKY
        }

        val requestId = intent.getStringExtra(EXTRA_REQUEST_ID) ?: return START_NOT_STICKY
        // The foreground notification is posted for every start that carries a request id,
        // including one that arrives while another request is still running.
        startForeground(
            PROCESSING_NOTIFICATION_ID,
            buildProcessingNotification("Preparando solicitação segura…")
        )
        // When the lock is already held by an earlier start, acquireWakeLock returns at once, so
        // queued requests share one lock and its 10-minute timeout.
        acquireWakeLock()

        // Only one request runs per service instance. A start arriving mid-run is queued: its
        // request runs once the running one has ended.
        val previousJob = executionJob

        executionJob = serviceScope.launch {
            // join returns once the previous job ends, whether it completed, failed or was
            // cancelled, so requests never run at the same time.
            previousJob?.join()
            try {
                executeRequest(requestId)
            } finally {
                // A queued request keeps the wake lock and the foreground notification.
                if (executionJob === coroutineContext[Job]) {
                    releaseWakeLock()
                    stopForeground(STOP_FOREGROUND_REMOVE)
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // finished earlier job does not stop a service that still has queued work.
                stopSelf(startId)
            }
        }

        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        releaseWakeLock()
        serviceScope.cancel()
        super.onDestroy()
    }

    /**
     * Drives one request from the stored payload to a terminal state; every outcome except
     * cancellation ends in COMPLETED, ERROR or AUTH_REQUIRED in the store.
     */
    private suspend fun executeRequest(requestId: String) {
        val payload = ChatExecutionStore.readRequest(this, requestId)
        val metadata = ChatExecutionStore.readMetadata(this, requestId)

        if (payload == null || metadata == null) {
            fail(
                requestId = requestId,
                sessionId = metadata?.sessionId.orEmpty(),
                message = "Não foi possível recuperar a solicitação preparada."
            )
            return
        }

        val currentSessionId = metadata.sessionId
        // The decoder keeps partial protocol data between push calls, so chunks may split messages
        // anywhere; finish flushes whatever is still buffered.
        val decoder = StreamProtocolDecoder()
        val answer = StringBuilder()
        var status = "Conectando ao servidor da Lara…"
        var lastUiPublication = 0L

        try {
            update(requestId, currentSessionId, ChatExecutionPhase.CONNECTING, status, "")

            // This IOException reaches the generic catch, where friendlyErrorMessage matches its
            // type and shows the connection-interrupted text rather than the message given here.
            if (!NetworkHealth.awaitValidatedNetwork(this)) {
                throw IOException("A conexão ainda não está pronta. Verifique a internet e tente novamente.")
            }

            SessionManager.resumeAfterForeground()
            // A missing token becomes AuthenticationRequiredException and ends in the
            // AUTH_REQUIRED state rather than ERROR.
            val bearerToken = SessionManager.bearerToken()
                ?: throw AuthenticationRequiredException()

            val response = sendWithOneAuthRetry(bearerToken, payload)
            status = "A Lara está analisando a solicitação…"
            update(requestId, currentSessionId, ChatExecutionPhase.PROCESSING, status, "")

            response.use { body ->
                InputStreamReader(body.byteStream(), Charsets.UTF_8).use { characters ->
                    val buffer = CharArray(1_024)
                    while (true) {
                        // read returns up to 1,024 chars, or -1 once the stream has ended.
                        val count = characters.read(buffer)
                        if (count < 0) break
                        val chunk = String(buffer, 0, count)
                        val deltas = decoder.push(chunk)
                        for (delta in deltas) {
                            // A delta may clear the answer before appending, so it can replace all
                            // the text so far; status keeps the last non-blank value received.
                            if (delta.clearPreviousText) answer.clear()
                            if (delta.visibleText.isNotEmpty()) answer.append(delta.visibleText)
                            if (!delta.status.isNullOrBlank()) status = delta.status
                        }

                        val now = System.currentTimeMillis()
                        // UI updates are throttled to one per 120 ms. lastUiPublication starts at
                        // 0, so the first chunk always publishes; text arriving inside the window
                        // shows in the next publication or in the FINALIZING update.
                        if (now - lastUiPublication >= 120L) {
                            // The phase becomes STREAMING once any visible text exists; until then
                            // it stays PROCESSING.
                            val phase = if (answer.isNotEmpty()) {
                                ChatExecutionPhase.STREAMING
                            } else {
                                ChatExecutionPhase.PROCESSING
                            }
                            update(requestId, currentSessionId, phase, status, safePreview(answer))
                            lastUiPublication = now
                        }
                    }
                }
            }

            // Runs after the stream is closed, so data the decoder held back at the end is still
            // applied with the same clear, append and status rules.
            val finalDeltas = decoder.finish()
            for (delta in finalDeltas) {
                if (delta.clearPreviousText) answer.clear()
                if (delta.visibleText.isNotEmpty()) answer.append(delta.visibleText)
                if (!delta.status.isNullOrBlank()) status = delta.status
            }

            update(
                requestId,
                currentSessionId,
                ChatExecutionPhase.FINALIZING,
                "Finalizando e salvando a resposta…",
                safePreview(answer)
            )

            val completedText = answer.toString().trim()
            // The trimmed text is saved before the title and TTS steps, so it is stored even if
            // either of those fails.
            ChatExecutionStore.saveFinalText(this, requestId, completedText)

            var finalSessionId = currentSessionId

            if (metadata.firstMessage) {
                val titleMessage = metadata.originalMessage.ifBlank { "Nova conversa" }
                // Title generation has an 8 s limit. A timeout yields null and runCatching absorbs
                // other errors, so a failed title leaves the current session id.
                val title = runCatching {
                    withTimeoutOrNull(8_000L) {
                        requestTitle(bearerToken, titleMessage, currentSessionId)
                    }
                }.getOrNull()

                // A non-blank novo_arquivo replaces the session id for the store, the TTS request
                // and the final state.
                val generatedSessionId = title?.novo_arquivo?.takeIf { it.isNotBlank() }
                if (generatedSessionId != null) {
                    finalSessionId = generatedSessionId
                    ChatExecutionStore.updateSessionId(this, requestId, generatedSessionId)
                }
            }

            // Aguarda a geração do TTS antes de marcar a solicitação como concluída.
            // Dessa forma, a notificação e o indicador da conversa só aparecem depois
            // que o texto e o áudio premium estiverem prontos em solicitações por voz.
            if (metadata.voiceRequest && completedText.isNotBlank()) {
                update(
                    requestId = requestId,
                    sessionId = finalSessionId,
                    phase = ChatExecutionPhase.FINALIZING,
                    message = "Gerando resposta em áudio…",
                    preview = safePreview(answer)
                )

                runCatching {
                    // The token is read again because sendWithOneAuthRetry may have refreshed it;
                    // the token used for the chat request is the fallback.
                    val ttsToken = SessionManager.bearerToken() ?: bearerToken
                    val ttsResponse = RetrofitClient.api.ttsPremium(
                        token = ttsToken,
                        body = TtsRequest(
                            texto = sanitizeTextForSpeech(completedText).take(1_400),
                            sessionId = finalSessionId,
                            requestId = requestId
                        )
                    )
                    // Empty decoded audio is not saved, so a voice request can complete with text
                    // only.
                    val decodedAudio = Base64.decode(ttsResponse.audio, Base64.DEFAULT)
                    if (decodedAudio.isNotEmpty()) {
                        ChatExecutionStore.saveFinalAudio(this, requestId, decodedAudio)
                    }
                    if (!ttsResponse.historyPersisted) {
                        Log.w(
                            "LARA_TTS_HISTORY",
                            "TTS entregue, mas o backend não confirmou persistência no histórico."
                        )
                    }
                }.onFailure { error ->
                    Log.e("LARA_TTS", "Falha ao gerar áudio automático", error)
                    // A resposta textual permanece válida mesmo se a API de voz estiver indisponível.
                }
            }

            // COMPLETED is written only after the title and TTS steps, so the conversation shows
            // as done once audio is saved or has failed; the final result is then available.
            ChatExecutionStore.update(
                ChatExecutionState(
                    requestId = requestId,
                    sessionId = finalSessionId,
                    phase = ChatExecutionPhase.COMPLETED,
                    status = "Resposta concluída",
                    previewText = safePreview(answer),
                    finalResultAvailable = true
                )
            )

            delay(350L)
            // The visibility check runs after the 350 ms pause, and the completion notification
            // appears only when the app is not in the foreground.
            if (!LaraAppVisibility.isInForeground) {
                showCompletionNotification(requestId, finalSessionId)
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine really stops and is not recorded as ERROR;
            // this catch must stay ahead of the Throwable branch.
            throw error
        } catch (error: AuthenticationRequiredException) {
            authenticationRequired(requestId, currentSessionId)
        } catch (error: HttpException) {
            // Gets non-401 HTTP errors from either send attempt; a 500, for example, becomes
            // "Falha HTTP 500 ao processar a resposta."
            fail(
                requestId = requestId,
                sessionId = currentSessionId,
                message = "Falha HTTP ${error.code()} ao processar a resposta."
            )
        } catch (error: Throwable) {
            fail(
                requestId = requestId,
                sessionId = currentSessionId,
                message = friendlyErrorMessage(error)
            )
        }
    }

    /**
     * Sends the request and allows one token refresh. Only a 401 on the first attempt leads to a
     * refreshed token and one retry; other HTTP errors go straight to the caller. A second 401, or
     * no refreshed token, becomes AuthenticationRequiredException.
     */
    private suspend fun sendWithOneAuthRetry(
        initialBearerToken: String,
        payload: ChatRequest
    ): ResponseBody {
        try {
            return RetrofitClient.api.enviarMensagem(initialBearerToken, payload)
        } catch (error: HttpException) {
            if (error.code() != 401) throw error
        }

        val refreshedToken = SessionManager.bearerToken(true, false)
            ?: throw AuthenticationRequiredException()

        return try {
            RetrofitClient.api.enviarMensagem(refreshedToken, payload)
        } catch (retryError: HttpException) {
            if (retryError.code() == 401) {
                throw AuthenticationRequiredException()
            }
            throw retryError
        }
    }

    /**
     * Turns Markdown-style text into speakable text, and the order of steps matters. Code fences
     * go before single backticks are removed, images before links because image syntax contains
     * link syntax, and double markers before single ones. For example, "**Olá** [site](x)" becomes
     * "Olá site". If the cleaned text is blank, the raw text, trimmed, is returned.
     */
    private fun sanitizeTextForSpeech(raw: String): String {
        // Everything from the first actions marker onward is dropped; text without the marker is
        // kept whole.
        var output = raw.substringBefore("\$\$ACTIONS\$\$")
        output = output.replace(Regex("```[\\s\\S]*?```"), " Há um bloco de código exibido na tela. ")
        output = output.replace(Regex("!\\[([^]]*)]\\([^)]*\\)"), "$1")
        output = output.replace(Regex("\\[([^]]+)]\\([^)]*\\)"), "$1")
        output = output.replace(Regex("(?m)^#{1,6}\\s+"), "")
        output = output.replace(Regex("(?m)^\\s*[-+*]\\s+"), "")
        output = output.replace(Regex("(?m)^\\s*\\d+[.)]\\s+"), "")
        output = output.replace("**", "")
        output = output.replace("__", "")
        output = output.replace("~~", "")
        output = output.replace("`", "")
        // Lone asterisks and underscores are removed after the doubled ones, and this also removes
        // underscores inside words such as snake_case.
        output = output.replace(Regex("(?<!\\*)\\*(?!\\*)"), "")
        output = output.replace(Regex("(?<!_)_(?!_)"), "")
        output = output.replace(Regex("<[^>]+>"), " ")
        output = output.replace(Regex("[|]{2,}"), " ")
        // Collapses every run of two or more whitespace characters, newlines included, into a
        // single space.
        output = output.replace(Regex("\\s{2,}"), " ").trim()
        return output.ifBlank { raw.trim() }
    }

    /**
     * Answers up to 32,000 chars are returned whole. Longer ones are cut to 32,000 chars and end
     * with a notice; a 40,000-char answer, for example, yields its first 32,000 chars plus the
     * notice.
     */
    private fun safePreview(answer: StringBuilder): String {
        val limit = 32_000
        return if (answer.length <= limit) {
            answer.toString()
        } else {
            answer.substring(0, limit) + "\n\n… A resposta continua sendo recebida em segundo plano."
        }
    }

    private fun update(
        requestId: String,
        sessionId: String,
        phase: ChatExecutionPhase,
        message: String,
        preview: String
    ) {
        val now = System.currentTimeMillis()
        // Every non-STREAMING state is persisted. A STREAMING state is persisted only when 1.5 s
        // have passed since the last persisted write: after a persist at t=0, t=1,000 is not
        // persisted but t=1,600 is.
        val shouldPersist = phase != ChatExecutionPhase.STREAMING ||
            now - lastStatePersistenceAt >= 1_500L
        ChatExecutionStore.update(
            state = ChatExecutionState(
                requestId = requestId,
                sessionId = sessionId,
                phase = phase,
                status = message,
                previewText = preview
            ),
            persist = shouldPersist
        )
        if (shouldPersist) {
            lastStatePersistenceAt = now
        }
        // The notification text is updated on every call, but notifyProcessingStatus skips a
        // message equal to the last one shown.
        notifyProcessingStatus(message)
    }

    /**
     * Writes the terminal AUTH_REQUIRED state; a login prompt is posted only when the app is in
     * the background.
     */
    private fun authenticationRequired(requestId: String, sessionId: String) {
        ChatExecutionStore.update(
            ChatExecutionState(
                requestId = requestId,
                sessionId = sessionId,
                phase = ChatExecutionPhase.AUTH_REQUIRED,
                status = "A sessão precisa ser autenticada novamente.",
                errorMessage = "Sessão inválida ou revogada."
            )
        )
        if (!LaraAppVisibility.isInForeground) {
            showFinalNotification(
                requestId = requestId,
                sessionId = sessionId,
                title = "Entre novamente na Lara",
                body = "Sua sessão expirou. Toque para fazer login."
            )
        }
    }

    /**
     * Writes the terminal ERROR state with the specific message in errorMessage and a generic
     * status; a notification is posted only in the background.
     */
    private fun fail(requestId: String, sessionId: String, message: String) {
        ChatExecutionStore.update(
            ChatExecutionState(
                requestId = requestId,
                sessionId = sessionId,
                phase = ChatExecutionPhase.ERROR,
                status = "Não foi possível concluir a solicitação.",
                errorMessage = message
            )
        )
        if (!LaraAppVisibility.isInForeground) {
            showFinalNotification(
                requestId = requestId,
                sessionId = sessionId,
                title = "A Lara não conseguiu responder",
                body = "Toque para voltar ao aplicativo e tentar novamente."
            )
        }
    }

    private fun acquireWakeLock() {
        if (wakeLock?.isHeld == true) return
        val powerManager = getSystemService(PowerManager::class.java)!!
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "LaraIA:ChatExecution"
        ).apply {
            // The lock is not reference-counted, so one release frees it however many times it was
            // acquired; acquire with a 600,000 ms timeout releases it after 10 minutes anyway.
            setReferenceCounted(false)
            acquire(10 * 60 * 1_000L)
        }
    }

    private fun releaseWakeLock() {
        runCatching {
            // Release is wrapped in runCatching, and the field is cleared so the next acquire
            // creates a new lock.
            wakeLock?.takeIf { it.isHeld }?.release()
        }
        wakeLock = null
    }

    private fun createNotificationChannels() {
        // The processing channel has low importance, no sound and no badge; the completion channel
        // uses default importance so finished answers can alert the user.
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(
                PROCESSING_CHANNEL_ID,
                "Processamento da Lara",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Mantém solicitações em execução quando o app está em segundo plano."
                setShowBadge(false)
                setSound(null, null)
            }
        )

        manager.createNotificationChannel(
            NotificationChannel(
                COMPLETION_CHANNEL_ID,
                "Respostas concluídas",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Avisa quando uma resposta da Lara fica pronta."
                setShowBadge(true)
            }
        )
    }

    /**
     * Repeated messages are skipped, and notify failures are absorbed by runCatching so they
     * cannot break the request.
     */
    private fun notifyProcessingStatus(message: String) {
        if (message == lastNotificationStatus) return
        lastNotificationStatus = message
        runCatching {
            NotificationManagerCompat.from(this).notify(
                PROCESSING_NOTIFICATION_ID,
                buildProcessingNotification(message)
            )
        }
    }

    private fun buildProcessingNotification(message: String): Notification {
        // The ongoing, silent notification shows indeterminate progress, and tapping it opens the
        // app without request or session ids.
        return NotificationCompat.Builder(this, PROCESSING_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_lara_notification)
            .setContentTitle("Lara está respondendo")
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setOngoing(true)
            .setSilent(true)
            .setOnlyAlertOnce(true)
            .setProgress(0, 0, true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setContentIntent(openAppPendingIntent(null, null))
            .build()
    }

    private fun showCompletionNotification(requestId: String, sessionId: String) {
        showFinalNotification(
            requestId = requestId,
            sessionId = sessionId,
            title = "Lara respondeu",
            body = "Sua resposta está pronta. Toque para visualizar."
        )
    }

    private fun showFinalNotification(
        requestId: String,
        sessionId: String,
        title: String,
        body: String
    ) {
        runCatching {
            // All final notifications share COMPLETION_NOTIFICATION_ID, so each one replaces the
            // previous; auto-cancel removes it once tapped.
            val notification = NotificationCompat.Builder(this, COMPLETION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_lara_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setOngoing(false)
                .setOnlyAlertOnce(false)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(openAppPendingIntent(requestId, sessionId))
                .build()

            // runCatching keeps a failed notify from turning a finished request into an error.
            NotificationManagerCompat.from(this).notify(COMPLETION_NOTIFICATION_ID, notification)
        }
    }

    /**
     * The intents differ only in extras, so each request gets its own request code (the processing
     * notification, without ids, 1,001): otherwise Android treats them as one PendingIntent, and
     * FLAG_UPDATE_CURRENT would give an older notification the newest ids.
     */
    private fun openAppPendingIntent(requestId: String?, sessionId: String?): PendingIntent {
        // CLEAR_TOP with SINGLE_TOP lets an existing MainActivity receive the extras instead of a
        // new instance being stacked.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_OPEN_REQUEST_ID, requestId)
            putExtra(EXTRA_OPEN_SESSION_ID, sessionId)
        }

        return PendingIntent.getActivity(
            this,
            requestId?.hashCode() ?: 1_001,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Walks the cause chain, and the first match wins. UnknownHostException and
     * SocketTimeoutException are IOException subclasses, so their checks come first. With no
     * match, the top-level message is used, cut to 220 chars, or a generic text when that message
     * is null or blank.
     */
    private fun friendlyErrorMessage(error: Throwable): String {
        var cursor: Throwable? = error
        while (cursor != null) {
            when (cursor) {
                is UnknownHostException -> return "Não foi possível localizar o servidor. Verifique sua conexão."
                is SocketTimeoutException -> return "A resposta demorou mais que o esperado. Tente novamente."
                is IOException -> return "A conexão foi interrompida. Verifique sua internet."
            }
            cursor = cursor.cause
        }
        return error.localizedMessage?.take(220)?.takeIf { it.isNotBlank() }
            ?: "Não foi possível concluir a solicitação."
    }

    /**
     * Thrown only inside this class to send missing or rejected credentials to the AUTH_REQUIRED
     * path.
     */
    private class AuthenticationRequiredException : Exception()

    companion object {
        /**
         * The action and request id extra must match what callers put in the start intent, or
         * onStartCommand ignores the start.
         */
        const val ACTION_EXECUTE = "com.caldavia.laraai.EXECUTE_CHAT"
        const val EXTRA_REQUEST_ID = "request_id"
        const val EXTRA_OPEN_REQUEST_ID = "open_request_id"
        const val EXTRA_OPEN_SESSION_ID = "open_session_id"

        private const val PROCESSING_CHANNEL_ID = "lara_chat_processing"
        private const val COMPLETION_CHANNEL_ID = "lara_chat_completed_v2"
        private const val PROCESSING_NOTIFICATION_ID = 3_107
        /**
         * Public, unlike the processing id, so other code can use the completion notification id.
         */
        const val COMPLETION_NOTIFICATION_ID = 3_108
    }
}
