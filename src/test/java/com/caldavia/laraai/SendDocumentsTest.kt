/*
 * Attaches a UTF-8 text file and a binary file, then sends them. It checks that both appear as 📎
 * entries, and that the chat request carries the text verbatim under arquivos_texto and the binary
 * as Base64 with its byte count under arquivos_compactados.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import java.io.File
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test

class SendDocumentsTest : LaraHostJob() {
    @Test
    fun sendDocuments() {
        host.loginWithEmail()
        // Values 0 to 299 pass through toByte, so the last 44 wrap back to 0 to 43.
        val bin = ByteArray(300) { it.toByte() }
        host.pickedFiles = listOf(File(host.app.cacheDir, "a.txt").apply { writeText("Olá!") },
            File(host.app.cacheDir, "b.bin").apply { writeBytes(bin) })
        host.click("Anexar documento")
        host.click("Enviar")
        host.waitForText("📎 a.txt")
        host.waitForText("📎 b.bin")
        host.waitUntil("the request") { BackendStandIn.chatRequests.isNotEmpty() }
        val r = BackendStandIn.chatRequests.single()
        assertEquals("""[{"nome":"a.txt","conteudo":"Olá!"}]""", r["arquivos_texto"].toString())
        val b64 = Base64.getEncoder().encodeToString(bin)
        assertEquals("""[{"nome":"b.bin","conteudo_b64":"$b64","tamanho":300}]""", r["arquivos_compactados"].toString())
    }
}
