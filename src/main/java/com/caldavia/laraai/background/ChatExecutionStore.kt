/*
 * Tracks one active background chat job in memory and on disk. `enqueue` writes the request and
 * its metadata into a private job directory, publishes a PREPARING state and starts the foreground
 * service with the new id. Progress then flows through `update` into a `StateFlow` that is
 * mirrored to active_state.json, and `initialize` reloads that file once per process. Final text
 * or audio is stored per request id, and `acknowledge` deletes every file for that id.
 */
package com.caldavia.laraai.background

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.caldavia.laraai.network.ChatRequest
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ChatExecutionStore {
    private const val DIRECTORY = "chat_jobs"
    private const val ACTIVE_STATE_FILE = "active_state.json"
    private const val ACTIVE_METADATA_FILE = "active_metadata.json"
    /**
     * Longer previews are cut in `update`: 40,000 characters become the first 32,000 plus a
     * notice.
     */
    private const val MAX_PREVIEW_CHARS = 32_000

    private val gson = Gson()

    /**
     * Set once by `initialize`. `update` persists only when this is non-null, so states pushed
     * before initialization stay in memory.
     */
    @Volatile
    private var appContext: Context? = null

    private val mutableState = MutableStateFlow<ChatExecutionState?>(null)
    val state: StateFlow<ChatExecutionState?> = mutableState.asStateFlow()

    /**
     * Double-checked locking: only the first call stores the context and restores the last
     * persisted state. A missing or unparsable file yields null.
     */
    fun initialize(context: Context) {
        if (appContext != null) return
        synchronized(this) {
            if (appContext != null) return
            appContext = context.applicationContext
            mutableState.value = readJson(
                file = File(jobDirectory(context), ACTIVE_STATE_FILE),
                clazz = ChatExecutionState::class.java,
            )
        }
    }

    /**
     * Every file is written and the state published before the service starts, so the service can
     * load the request from disk by the returned id alone.
     */
    fun enqueue(
        context: Context,
        request: ChatRequest,
        originalMessage: String,
        voiceRequest: Boolean,
        firstMessage: Boolean,
    ): String {
        initialize(context)
        val requestId = UUID.randomUUID().toString()
        // Stamps the generated id into the stored request so the request on disk and its metadata
        // share it.
        val requestWithId = request.copy(requestId = requestId)
        val metadata = ChatExecutionMetadata(
            requestId = requestId,
            sessionId = requestWithId.arquivo,
            originalMessage = originalMessage,
            voiceRequest = voiceRequest,
            firstMessage = firstMessage,
        )

        writeJson(requestFile(context, requestId), requestWithId)
        writeJson(metadataFile(context, requestId), metadata)
        // The active copy lets `activeMetadata` find the current job without knowing its id.
        writeJson(File(jobDirectory(context), ACTIVE_METADATA_FILE), metadata)
        update(
            ChatExecutionState(
                requestId = requestId,
                sessionId = requestWithId.arquivo,
                phase = ChatExecutionPhase.PREPARING,
                status = "Preparando solicitação segura…",
            ),
        )

        val intent = Intent(context, ChatExecutionService::class.java).apply {
            action = ChatExecutionService.ACTION_EXECUTE
            putExtra(ChatExecutionService.EXTRA_REQUEST_ID, requestId)
        }
        ContextCompat.startForegroundService(context, intent)
        return requestId
    }

    /**
     * Adds `updatedAt` and truncates the preview before publishing. With persist=false the change
     * reaches the flow but not active_state.json.
     */
    fun update(state: ChatExecutionState, persist: Boolean = true) {
        val normalized = state.copy(
            previewText = if (state.previewText.length <= MAX_PREVIEW_CHARS) {
                state.previewText
            } else {
                state.previewText.take(MAX_PREVIEW_CHARS) +
                    "\n\n… A resposta continua sendo processada em segundo plano."
            },
            updatedAt = System.currentTimeMillis(),
        )
        mutableState.value = normalized
        if (persist) {
            appContext?.let { writeJson(File(jobDirectory(it), ACTIVE_STATE_FILE), normalized) }
        }
    }

    fun updateStatus(
        requestId: String,
        sessionId: String,
        phase: ChatExecutionPhase,
        status: String,
        previewText: String = mutableState.value?.previewText.orEmpty(),
    ) {
        update(
            ChatExecutionState(
                requestId = requestId,
                sessionId = sessionId,
                phase = phase,
                status = status,
                previewText = previewText,
            ),
        )
    }

    /**
     * Blank ids and requests with no readable metadata are ignored. Otherwise both the per-request
     * and active metadata files are rewritten.
     */
    fun updateSessionId(context: Context, requestId: String, newSessionId: String) {
        initialize(context)
        if (newSessionId.isBlank()) return
        val metadata = readMetadata(context, requestId) ?: return
        val updated = metadata.copy(sessionId = newSessionId)
        writeJson(metadataFile(context, requestId), updated)
        writeJson(File(jobDirectory(context), ACTIVE_METADATA_FILE), updated)
    }

    /**
     * Overwrites any earlier result. Write errors are not caught here and reach the caller.
     */
    fun saveFinalText(context: Context, requestId: String, text: String) {
        resultFile(context, requestId).writeText(text, Charsets.UTF_8)
    }

    /**
     * Returns null both when no result was saved and when reading fails.
     */
    fun readFinalText(context: Context, requestId: String): String? {
        return runCatching {
            resultFile(context, requestId).takeIf(File::exists)?.readText(Charsets.UTF_8)
        }.getOrNull()
    }

    @Throws(IOException::class)
    fun saveFinalAudio(context: Context, requestId: String, bytes: ByteArray) {
        audioResultFile(context, requestId).writeBytes(bytes)
    }

    /**
     * Returns null when no audio file exists or reading throws.
     */
    fun readFinalAudio(context: Context, requestId: String): ByteArray? {
        return runCatching {
            audioResultFile(context, requestId).takeIf(File::exists)?.readBytes()
        }.getOrNull()
    }

    fun readRequest(context: Context, requestId: String): ChatRequest? {
        return readJson(requestFile(context, requestId), ChatRequest::class.java)
    }

    fun readMetadata(context: Context, requestId: String): ChatExecutionMetadata? {
        return readJson(metadataFile(context, requestId), ChatExecutionMetadata::class.java)
    }

    fun activeMetadata(context: Context): ChatExecutionMetadata? {
        initialize(context)
        return readJson(File(jobDirectory(context), ACTIVE_METADATA_FILE), ChatExecutionMetadata::class.java)
    }

    /**
     * The in-memory state and active files are cleared only when this id is the current one.
     * Per-request files and the completion notification are removed in every case.
     */
    fun acknowledge(context: Context, requestId: String) {
        initialize(context)
        if (mutableState.value?.requestId == requestId) {
            mutableState.value = null
            File(jobDirectory(context), ACTIVE_STATE_FILE).delete()
            File(jobDirectory(context), ACTIVE_METADATA_FILE).delete()
        }
        requestFile(context, requestId).delete()
        metadataFile(context, requestId).delete()
        resultFile(context, requestId).delete()
        audioResultFile(context, requestId).delete()
        NotificationManagerCompat.from(context).cancel(ChatExecutionService.COMPLETION_NOTIFICATION_ID)
    }

    /**
     * Only a current state in AUTH_REQUIRED is acknowledged; any other phase, or no state, leaves
     * everything untouched.
     */
    fun clearAuthenticationFailure(context: Context) {
        initialize(context)
        val current = mutableState.value ?: return
        if (current.phase == ChatExecutionPhase.AUTH_REQUIRED) {
            acknowledge(context, current.requestId)
        }
    }

    /**
     * Calls `mkdirs` on every access, so writes never fail for lack of the directory.
     */
    private fun jobDirectory(context: Context): File {
        return File(context.filesDir, DIRECTORY).apply { mkdirs() }
    }

    /**
     * Each request gets sibling files named by id, e.g. "abc.request.json", "abc.result.txt".
     */
    private fun requestFile(context: Context, requestId: String) = File(jobDirectory(context), "$requestId.request.json")

    private fun metadataFile(context: Context, requestId: String) = File(jobDirectory(context), "$requestId.metadata.json")

    private fun resultFile(context: Context, requestId: String) = File(jobDirectory(context), "$requestId.result.txt")

    private fun audioResultFile(context: Context, requestId: String) = File(jobDirectory(context), "$requestId.result.mp3")

    // Writes to a temporary file first and then moves it over the target;
    // if the move fails, the content is copied over instead.
    private fun writeJson(file: File, value: Any) {
        // The temporary file sits beside the target, e.g. active_state.json.tmp, so the rename
        // stays within one directory.
        val temporary = File(file.parentFile, file.name + ".tmp")
        temporary.writeText(gson.toJson(value), Charsets.UTF_8)
        if (!temporary.renameTo(file)) {
            file.writeText(temporary.readText(Charsets.UTF_8), Charsets.UTF_8)
            temporary.delete()
        }
    }

    private fun <T> readJson(file: File, clazz: Class<T>): T? {
        return runCatching {
            // Because `runCatching` is inline, this `return` exits `readJson` itself. Any read or
            // parse exception also becomes null.
            if (!file.exists()) return null
            gson.fromJson(file.readText(Charsets.UTF_8), clazz)
        }.getOrNull()
    }
}
