/*
 * Attaches a 300-byte file and sends it. The test then taps the clickable child of the text
 * containing "(300 bytes)" and expects the same bytes to be written to the chosen destination
 * file.
 */
package com.caldavia.laraai

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.performSemanticsAction
import com.caldavia.laraai.stubs.LaraHostJob
import java.io.File
import org.junit.Test

class DownloadLinkTest : LaraHostJob() {
    @Test
    fun downloadLink() {
        host.loginWithEmail()
        // A fixed byte pattern lets the downloaded file be compared byte for byte.
        val bytes = ByteArray(300) { (it * 7).toByte() }
        host.pickedFiles = listOf(File(host.app.cacheDir, "relatorio.pdf").apply { writeBytes(bytes) })
        host.click("Anexar documento")
        host.click("Enviar")
        host.waitForText("mensagens anteriores.")
        val destino = File(host.app.filesDir, "baixado.pdf")
        // The destination is set before the tap, so it is known when the save starts.
        host.createdFile = destino
        // useUnmergedTree exposes the link as a separate child. In the merged tree it would be
        // folded into its parent text node.
        host.compose.onNode(hasText("(300 bytes)", substring = true), useUnmergedTree = true).onChildren()
            .filterToOne(hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        host.waitUntil("the downloaded file") { destino.exists() && destino.readBytes().contentEquals(bytes) }
    }
}
