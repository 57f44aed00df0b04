// Stands in for the microphone: android.media.MediaRecorder writes a WAV recording to its output file on stop().
package com.caldavia.laraai.stubs

import android.media.MediaRecorder
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

@Implements(MediaRecorder::class)
class MicrophoneStandIn : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        // Throws whenever failStop is set; otherwise the output file always holds recording or the
        // generated tone, never captured audio.
        if (failStop) throw RuntimeException("stop failed.")
        super.stop()
        val caminho = outputPath ?: return
        File(caminho).writeBytes(recording ?: tone())
    }

    companion object {
        /** Bytes the next recordings hold; null: a 1 s 440 Hz WAV tone. */
        @Volatile var recording: ByteArray? = null
        @Volatile var failStop = false

        fun tone(hz: Double = 440.0, seconds: Double = 1.0, rate: Int = 16_000): ByteArray {
            val n = (rate * seconds).toInt()
            val b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + 2 * n).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(rate).putInt(2 * rate).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(2 * n)
            for (i in 0 until n) b.putShort((8000 * sin(2 * PI * hz * i / rate)).toInt().toShort())
            return b.array()
        }
    }
}
