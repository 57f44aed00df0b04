/*
 * Checks that when the backend stops after login, sending a message shows the connection-lost text
 * and the composer takes new input with its send button enabled again.
 */
package com.caldavia.laraai

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class BackendDownTest : LaraHostJob() {
    @Test
    fun backendDownShowsTheFriendlyErrorAndFreesTheComposer() {
        host.loginWithEmail()
        BackendStandIn.stop()
        host.type("Mensagem", "Olá")
        host.click("Enviar")
        host.waitForText("A conexão foi interrompida. Verifique sua internet.")
        host.type("Mensagem", "De novo")
        host.compose.onNodeWithContentDescription("Enviar").assertIsEnabled()
    }
}
