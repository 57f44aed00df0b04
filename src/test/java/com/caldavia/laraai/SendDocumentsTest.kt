package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostRule
import java.io.File
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendDocumentsTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun sendDocuments() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        val bin = ByteArray(300) { it.toByte() }
        host.pickedFiles = listOf(File(host.app.cacheDir, "notas.txt").apply { writeText("Olá, Lara!") },
            File(host.app.cacheDir, "dados.bin").apply { writeBytes(bin) })
        host.click("Anexar documento")
        host.click("Enviar")
        host.waitUntil("the request") { BackendStandIn.chatRequests.isNotEmpty() }
        host.waitForText("📎 notas.txt")
        host.waitForText("📎 dados.bin")
        val r = BackendStandIn.chatRequests.single()
        assertEquals("[{\"nome\":\"notas.txt\",\"conteudo\":\"Olá, Lara!\"}]", r["arquivos_texto"].toString())
        assertEquals("[{\"nome\":\"dados.bin\",\"conteudo_b64\":\"${Base64.getEncoder().encodeToString(bin)}\",\"tamanho\":300}]",
            r["arquivos_compactados"].toString())
    }
}
