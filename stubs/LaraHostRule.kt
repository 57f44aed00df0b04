// Stands in for Android's side of the app's process: stand-ins, startup provider, network, services, permissions, pickers.
package com.caldavia.laraai.stubs

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.caldavia.laraai.MainActivity
import com.caldavia.laraai.background.ChatExecutionService
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import java.time.Duration
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities

@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class LaraHostRule : TestRule {
    // As on a device, the screen's coroutines resume on the main thread (the default test dispatcher resumes them
    // on whichever thread finished their I/O); idle() runs them.
    val compose = createEmptyComposeRule(StandardTestDispatcher())
    val app: Application get() = ApplicationProvider.getApplicationContext()
    var scenario: ActivityScenario<MainActivity>? = null
        private set

    /** What the user answers when the app asks for a permission (missing: deny); see also grant. */
    val permissionAnswers = mutableMapOf<String, Boolean>()
    /** Files the content pickers return (empty: the user cancels). */
    var pickedFiles: List<File> = emptyList()
    /** File CreateDocument returns (null: cancelled). */
    var createdFile: File? = null
    /** The running ChatExecutionService, started as Android would when the app calls startForegroundService. */
    val service: ChatExecutionService? get() = servico?.get()
    private var servico: ServiceController<ChatExecutionService>? = null
    private var startId = 0
    private var ultimoIdle = 0L
    private companion object { var used = false }

    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            // The app's singletons (supabaseCliente, ChatExecutionStore, AppInitializer) keep the first test's
            // Application, its SharedPreferences and filesDir: a second test in the same JVM would not start clean.
            check(!used) { "LaraHostRule: one @Test per test class (one JVM each)" }
            used = true
            val fim = System.currentTimeMillis() + 120_000
            while (true) {
                try {
                    AuthStandIn.start()
                    BackendStandIn.start()
                    break
                } catch (e: java.net.BindException) {
                    // Another JVM on this machine holds the stand-ins' fixed ports: wait for it.
                    if (System.currentTimeMillis() > fim) throw e
                    Thread.sleep(500)
                }
            }
            try {
                prepare()
                base.evaluate()
            } finally {
                scenario?.close()
                AuthStandIn.stop()
                BackendStandIn.stop()
            }
        }
    }, description)

    private fun prepare() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.caldavia.laraai.androidx-startup")
    }

    /** Leaves a session as a previous run would have: "jwt_token" and supabase-kt's stored session. */
    fun storeSession(accessToken: String, refreshToken: String, expiresInSeconds: Long) {
        prefs().edit().putString("jwt_token", accessToken).commit()
        val sessao = org.json.JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken)
            .put("expires_in", expiresInSeconds).put("token_type", "bearer")
            .put("expiresAt", java.time.Instant.now().plusSeconds(expiresInSeconds).toString())
        val chave = "sb-" + com.caldavia.laraai.BuildConfig.SUPABASE_URL.substringAfter("://").replace('.', '-') + "-session"
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().putString(chave, sessao.toString()).commit()
    }

    fun prefs() = app.getSharedPreferences("lara_prefs_seguras", 0)

    /** Permissions the app holds already. */
    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        idle()
    }

    /** Closes MainActivity and opens it again in the same process (a second launch). */
    fun relaunch() {
        scenario?.close()
        launch()
    }

    /** Runs pending work: started services, activity-result requests, the main looper and Compose. */
    fun idle() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className != ChatExecutionService::class.java.name) continue
            // Like Android: starts reach the running instance; one that stopped itself at its last start id is destroyed.
            servico?.takeIf { shadowOf(it.get()).isStoppedBySelf && shadowOf(it.get()).stopSelfId == startId }
                ?.let { it.destroy(); servico = null }
            val s = servico ?: Robolectric.buildService(ChatExecutionService::class.java, intent).create()
            servico = s
            s.get().onStartCommand(intent, 0, ++startId)
        }
        scenario?.onActivity { while (answerRequests(it)) Unit }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Compose's clock follows the real time since the last call (at most 1 s), so the screen's delays end as on a device.
        val agora = System.nanoTime()
        val passou = if (ultimoIdle == 0L) 0L else minOf((agora - ultimoIdle) / 1_000_000, 1_000L)
        ultimoIdle = agora
        compose.mainClock.advanceTimeBy(passou, ignoreFrameDuration = true)
        // A stopped activity draws nothing, and Compose would wait out its idling timeout (2 s) for it.
        if (scenario?.state?.isAtLeast(Lifecycle.State.STARTED) != false) compose.waitForIdle()
    }

    /** Answers the oldest pending request; false when none is left. */
    private fun answerRequests(a: Activity): Boolean {
        val sa = shadowOf(a)
        val pedido = sa.nextStartedActivityForResult ?: return false
        val acao = pedido.intent.action
        if (acao == "android.content.pm.action.REQUEST_PERMISSIONS") {
            // Answered as the platform's permission controller does, with the names and results as extras.
            val nomes = pedido.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").orEmpty()
            val ok = nomes.map { permissionAnswers[it] == true }
            grant(*nomes.filterIndexed { i, _ -> ok[i] }.toTypedArray())
            val res = ok.map { if (it) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray()
            sa.receiveResult(pedido.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", nomes)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", res))
            return true
        }
        val uris = when (acao) {
            Intent.ACTION_CREATE_DOCUMENT -> listOfNotNull(createdFile?.also { it.parentFile?.mkdirs(); it.createNewFile() })
            Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT -> pickedFiles
            else -> emptyList()
        }.map(Uri::fromFile)
        val dados = uris.firstOrNull()?.let { u ->
            Intent().setData(u).apply { clipData = ClipData.newRawUri(null, u).also { c -> uris.drop(1).forEach { c.addItem(ClipData.Item(it)) } } }
        }
        sa.receiveResult(pedido.intent, if (dados != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, dados)
        return true
    }

    fun waitUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val fim = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > fim) throw AssertionError("Timed out waiting for $what; screen: ${screenTexts()}")
            Thread.sleep(20)
        }
    }

    fun waitForText(text: String, timeoutMs: Long = 15_000) =
        waitUntil("\"$text\"", timeoutMs) { screenTexts().any { text in it } }

    /** All texts of the composed screen (merged tree), including what text fields hold. */
    fun screenTexts(): List<String> = runCatching {
        compose.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes(false).flatMap { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() })
        }
    }.getOrDefault(emptyList())

    /** Clicks the node showing this text or described by it (icon buttons). */
    fun click(text: String) {
        compose.onNode(hasText(text) or hasContentDescription(text)).performClick()
        idle()
    }

    /** Opens a conversation from the drawer. */
    fun openConversation(name: String) {
        click("Menu")
        waitForText(name)
        click(name)
    }

    fun type(label: String, text: String) {
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
        idle()
    }

    val onLoginScreen get() = screenTexts().contains("Entrar com Google")
    /** "jwt_token" stored and neither the login screen nor the splash (the app's name alone) showing. */
    val loggedIn get() = prefs().getString("jwt_token", null) != null &&
        screenTexts().let { "Entrar com Google" !in it && it != listOf(app.getString(com.caldavia.laraai.R.string.app_name)) }

    /** Waits for the chat screen, then answers the requests it makes on first show. */
    fun waitForChat() {
        waitUntil("the chat screen") { loggedIn }
        idle()
    }

    /** Launches the app if needed, logs in with the code the auth stand-in e-mailed, waits for the chat screen. */
    fun loginWithEmail(email: String = "ana@example.com") {
        if (scenario == null) launch()
        waitForText("Enviar código")
        type("E-mail", email)
        click("Enviar código")
        waitUntil("the code for $email") { AuthStandIn.codeFor(email) != null && screenTexts().contains("Confirmar") }
        type("Código", AuthStandIn.codeFor(email)!!)
        click("Confirmar")
        waitForChat()
    }
}
