/*
 * Checks that toChatMessage returns null for a blank role and trims the others, and turns absent
 * content into an empty string. Attachments lose control characters and outer spaces, kinds are
 * lowercased, and null or nameless entries are skipped.
 */
package com.caldavia.laraai.network

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HistoryMessageDtoTest {
    private fun ler(json: String) = Gson().fromJson(json, HistoryMessageDto::class.java).toChatMessage()

    @Test fun papelEAnexosSaneados() {
        assertNull(ler("""{"role":"  ","content":"x"}"""))
        val docs = List(10) { """{"name":"d$it","kind":"pdf","size":5}""" }.joinToString(",")
        // Of eleven usable attachments only nine remain, a.pdf then d0 to d7; pdf becomes
        // document, and size -1 becomes null.
        val msg = ler("""{"role":" user ","imageUrl":"i.png","attachments":[{"name":"\u0007 a\u0000.pdf ","kind":" ARCHIVE ","size":-1},{"name":"\u0001"},null,$docs]}""")!!
        assertEquals("user", msg.role)
        assertEquals("", msg.content)
        assertEquals("i.png", msg.imageUrl)
        assertEquals(ChatAttachment("a.pdf", "archive", null), msg.attachments[0])
        assertEquals(ChatAttachment("d0", "document", 5), msg.attachments[1])
        assertEquals(listOf("a.pdf") + List(8) { "d$it" }, msg.attachments.map { it.name })
        assertEquals("x".repeat(240), HistoryAttachmentDto("x".repeat(300)).toChatAttachment()!!.name)
    }
}
