/*
 * Checks targetFor on four links. It keeps an absolute URL on BuildConfig.BASE_URL after trimming
 * the leading space, decodes %20 and drops the query in the file name, falls back to arquivo_lara
 * for an empty name, and gives null for another host.
 */
package com.caldavia.laraai.files

import com.caldavia.laraai.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthenticatedDownloadTest {
    @Test fun alvoDeLinksDoServidor() {
        val base = BuildConfig.BASE_URL.trimEnd('/')
        assertEquals("$base/arquivo/a.txt", AuthenticatedDownload.targetFor(" $base/arquivo/a.txt")!!.url)
        assertEquals("rel final.pdf", AuthenticatedDownload.targetFor("/arquivo/rel%20final.pdf?v=2")!!.fileName)
        assertEquals("arquivo_lara", AuthenticatedDownload.targetFor("/arquivo/")!!.fileName)
        assertNull(AuthenticatedDownload.targetFor("https://outro.example/arquivo/a.txt"))
    }
}
