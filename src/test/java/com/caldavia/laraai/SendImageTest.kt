package com.caldavia.laraai

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostRule
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendImageTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun sendImage() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        host.pickedFiles = listOf(File(host.app.cacheDir, "foto.png").also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, 1), "png", it) })
        host.click("Anexar imagem")
        host.click("Enviar")
        val naResposta = hasContentDescription("Imagem") and hasAnySibling(hasText("Imagens recebidas: 1"))
        host.waitUntil("the image in the answer") { host.compose.onAllNodes(naResposta).fetchSemanticsNodes().isNotEmpty() }
        val imagens = BackendStandIn.chatRequests.single().getAsJsonArray("imagens").map { it.asString }
        assertTrue(imagens.single().startsWith("data:image/jpeg;base64,"))
    }
}
