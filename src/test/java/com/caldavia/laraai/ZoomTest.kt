/*
 * Sends a zero-filled 64-byte foto.png and taps the first Imagem node, which must open the Imagem
 * ampliada view. Fechar must then remove that view. No wait follows Enviar, so the node tapped is
 * whichever Imagem is on screen first.
 */
package com.caldavia.laraai

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.caldavia.laraai.stubs.LaraHostJob
import java.io.File
import org.junit.Test

class ZoomTest : LaraHostJob() {
    @Test
    fun zoom() {
        host.loginWithEmail()
        host.pickedFiles = listOf(File(host.app.cacheDir, "foto.png").apply { writeBytes(ByteArray(64)) })
        host.click("Anexar imagem")
        host.click("Enviar")
        host.compose.onAllNodes(hasContentDescription("Imagem"))[0].performClick()
        host.idle()
        host.compose.onNodeWithContentDescription("Imagem ampliada").assertExists()
        host.click("Fechar")
        host.compose.onNodeWithContentDescription("Imagem ampliada").assertDoesNotExist()
    }
}
