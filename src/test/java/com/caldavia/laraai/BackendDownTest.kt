package com.caldavia.laraai

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendDownTest {
    @get:Rule val host = LaraHostRule()

    @Test
    fun backendDownShowsTheFriendlyErrorAndFreesTheComposer() {
        host.launch()
        host.loginWithEmail("ana@example.com")
        BackendStandIn.stop()
        host.type("Mensagem", "Olá")
        host.click("Enviar")
        host.waitForText("A conexão foi interrompida. Verifique sua internet.")
        host.type("Mensagem", "De novo")
        host.compose.onNodeWithContentDescription("Enviar").assertIsEnabled()
    }
}
