/*
 * Picks two text files and removes a.txt before sending. The test checks that the request lists
 * only b.txt as a text file and has no archives.
 */
package com.caldavia.laraai

import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class RemoveAttachmentTest : LaraHostJob() {
    @Test
    fun removedAttachmentIsNotSent() {
        host.loginWithEmail()
        // Each file's content is its own name, which is why the expected conteudo is "b.txt".
        host.pickedFiles = listOf("a.txt", "b.txt").map { File(host.app.cacheDir, it).apply { writeText(it) } }
        host.click("Anexar documento")
        host.click("Remover a.txt")
        host.click("Enviar")
        host.waitUntil("the request") { BackendStandIn.chatRequests.isNotEmpty() }
        val r = BackendStandIn.chatRequests.single()
        assertEquals("[{\"nome\":\"b.txt\",\"conteudo\":\"b.txt\"}]", r["arquivos_texto"].toString())
        assertEquals(0, r.getAsJsonArray("arquivos_compactados").size())
    }
}
