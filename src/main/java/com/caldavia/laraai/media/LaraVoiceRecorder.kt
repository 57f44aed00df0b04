/*
 * Records microphone audio to a temporary AAC/MPEG-4 file in the app cache, one recording at a
 * time. start creates the file and MediaRecorder and stores both in the nullable fields. stop or
 * cancel then clears those fields before tearing down, so the instance can start again even if
 * teardown fails. stop returns the finished file or deletes it and throws, while cancel discards
 * it.
 */
package com.caldavia.laraai.media

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

class LaraVoiceRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null

    @Suppress("DEPRECATION")
    fun start(): File {
        // A second start while recording throws IllegalStateException before any file or recorder
        // is created.
        check(recorder == null) { "Já existe uma gravação em andamento." }
        val file = File.createTempFile("lara_voice_user_", ".m4a", context.cacheDir)
        // The Context constructor exists only from API 31 (S), so older versions use the
        // deprecated no-argument one.
        val newRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
        try {
            newRecorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioChannels(1)
                setAudioEncodingBitRate(64_000)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (error: Throwable) {
            // On any setup failure the recorder and temp file are discarded and the original error
            // is rethrown, leaving both fields null.
            runCatching { newRecorder.reset() }
            runCatching { newRecorder.release() }
            file.delete()
            throw error
        }
        recorder = newRecorder
        outputFile = file
        return file
    }

    /**
     * Returns 0 when idle or if the recorder throws, and negative readings are clamped to 0.
     */
    fun maxAmplitude(): Int = runCatching { recorder?.maxAmplitude ?: 0 }.getOrDefault(0).coerceAtLeast(0)

    @Suppress("DEPRECATION")
    fun stop(): File {
        val activeRecorder = recorder ?: error("Nenhuma gravação em andamento.")
        val file = outputFile ?: error("Arquivo temporário da gravação ausente.")
        // Clearing the fields first means a failed stop still leaves this instance ready for a new
        // start.
        recorder = null
        outputFile = null
        try {
            try {
                activeRecorder.stop()
            } catch (error: RuntimeException) {
                file.delete()
                throw IllegalStateException("A gravação foi curta demais ou o microfone não conseguiu iniciar corretamente.", error)
            }
        } finally {
            runCatching { activeRecorder.release() }
        }
        // A missing or zero-byte file also counts as failure and is deleted.
        if (!file.exists() || file.length() <= 0L) {
            file.delete()
            error("A gravação ficou vazia.")
        }
        return file
    }

    @Suppress("DEPRECATION")
    fun cancel() {
        val activeRecorder = recorder
        recorder = null
        val file = outputFile
        outputFile = null
        // Stop and release failures are ignored because the recording is being discarded anyway.
        runCatching { activeRecorder?.stop() }
        runCatching { activeRecorder?.release() }
        file?.delete()
    }
}
