/*
 * Attaches an 8×8 PNG and sends it, then waits for an Imagem node beside the Imagens recebidas: 1
 * text. It checks that the request carried the image as a JPEG data URI even though the picked
 * file is a PNG.
 */
package com.caldavia.laraai

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.junit.Test

class SendImageTest : LaraHostJob() {
    @Test
    fun sendImage() {
        host.loginWithEmail()
        // BufferedImage type 1 is TYPE_INT_RGB.
        host.pickedFiles = listOf(File(host.app.cacheDir, "f.png").also { ImageIO.write(BufferedImage(8, 8, 1), "png", it) })
        host.click("Anexar imagem")
        host.click("Enviar")
        val imagem = hasContentDescription("Imagem") and hasAnySibling(hasText("Imagens recebidas: 1"))
        host.waitUntil("the answer's image") { host.compose.onAllNodes(imagem).fetchSemanticsNodes().isNotEmpty() }
        val enviada = BackendStandIn.chatRequests.single()["imagens"].asJsonArray.single().asString
        assertTrue(enviada.startsWith("data:image/jpeg;base64,"))
    }
}
