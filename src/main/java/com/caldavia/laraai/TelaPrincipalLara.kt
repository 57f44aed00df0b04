/*
 * Compose screen that holds the whole chat state in remembered state holders and ties it to a
 * drawer of saved conversations, a message list and a bottom composer. Sending goes through
 * dispararEnvio, which takes and clears the composer, appends the user's message plus a "loading"
 * row, and hands the work to prepararEnvioSolicitacao on the IO dispatcher. Progress comes back
 * through ChatExecutionStore.state, which is collected for whichever id requestIdEmTela holds and
 * passed to aplicarEstado, which replaces the placeholder row. Voice input records with recorder,
 * sends the audio as base64 to transcrever, and passes the returned text into the same
 * dispararEnvio path. The rename and zoom dialogs are drawn over the drawer whenever their state
 * is set.
 */
package com.caldavia.laraai

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.caldavia.laraai.attachments.AttachmentManager
import com.caldavia.laraai.background.ChatExecutionPhase
import com.caldavia.laraai.background.ChatExecutionState
import com.caldavia.laraai.background.ChatExecutionStore
import com.caldavia.laraai.background.LaraAppVisibility
import com.caldavia.laraai.files.AuthenticatedDownload
import com.caldavia.laraai.media.LaraVoiceRecorder
import com.caldavia.laraai.network.ChatAttachment
import com.caldavia.laraai.network.ChatMessage
import com.caldavia.laraai.network.ChatMessageApi
import com.caldavia.laraai.network.HistoricoResponse
import com.caldavia.laraai.network.RetrofitClient
import com.caldavia.laraai.network.TranscriptionRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The chat screen: conversations drawer, messages, composer with attachments and voice, zoom. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TelaPrincipalLara(token: String, perfilVisual: PerfilSessaoUi, onLogout: () -> Unit) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // The "Bearer " prefix is added once here, and every API call on this screen,
    // iniciarSessaoLara included, receives this prefixed value.
    val tokenUsuario = "Bearer $token"
    // A lambda rather than a value, so the greeting and time are computed again at startup and on
    // each "Nova conversa". For example, opening at 11:59 shows "Bom dia", and a new conversation
    // started at 12:05 shows "Boa tarde".
    val saudacao = { ChatMessage("assistant", obterSaudacao(), obterHoraAtual()) }
    // A snapshot list read by index in the LazyColumn, so each add or replace recomposes the rows.
    // It starts with a single greeting.
    val mensagens = remember { mutableStateListOf(saudacao()) }
    // Keyed by the conversation nome, which also serves as the session id. abrirConversa reads
    // this cache before the network, and a COMPLETED reply stores the whole current list under its
    // session.
    val cacheHistoricos = remember { mutableStateMapOf<String, List<ChatMessage>>() }
    // An empty string means a conversation not yet saved. Each isEmpty check that decides "first
    // message" reads this value.
    val sessaoAtual = remember { mutableStateOf("") }
    val listaHistorico = remember { mutableStateOf(listOf<HistoricoResponse>()) }
    val conversasFixadas = remember { mutableStateOf(listOf<String>()) }
    val planoUsuario = remember { mutableStateOf("") }
    val conversaParaRenomear = remember { mutableStateOf<HistoricoResponse?>(null) }
    val novoNomeTexto = remember { mutableStateOf("") }
    val mostrarPopupRenomear = remember { mutableStateOf(false) }
    val estaCarregando = remember { mutableStateOf(false) }
    val textoDigitado = remember { mutableStateOf("") }
    val imagensAnexadas = remember { mutableStateOf(listOf<Uri>()) }
    val arquivosAnexados = remember { mutableStateOf(listOf<AttachmentManager.SelectedDocument>()) }
    // The request whose store updates are followed. The collector at
    // LaunchedEffect(requestIdEmTela.value) restarts whenever this changes.
    val requestIdEmTela = remember { mutableStateOf<String?>(null) }
    // The last request whose final result or error has been applied. It keeps a repeated COMPLETED
    // emission for the same id from rewriting the row or acknowledging it twice.
    val resultadoTratadoId = remember { mutableStateOf<String?>(null) }
    // Typed Any? because the value goes straight to AsyncImage as its model. Any non-null value
    // opens the zoom dialog.
    val zoomImageUrl = remember { mutableStateOf<Any?>(null) }
    // Holds the file target between launching the create-document picker and receiving its result.
    val downloadPendente = remember { mutableStateOf<AuthenticatedDownload.Target?>(null) }
    val gravandoAudio = remember { mutableStateOf(false) }
    val transcrevendoAudio = remember { mutableStateOf(false) }
    val recorder = remember { LaraVoiceRecorder(context) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val listState = rememberLazyListState()

    // If texto is null, the typed text is used. Attachments and text are captured first, then the
    // composer is cleared before any async work, so a second tap has nothing left to send.
    fun dispararEnvio(texto: String?, foiPorVoz: Boolean, audioUrl: String?, primeiraMensagem: Boolean) {
        val msgUsuario = (texto ?: textoDigitado.value).trim()
        val uris = imagensAnexadas.value
        val docs = arquivosAnexados.value
        textoDigitado.value = ""
        imagensAnexadas.value = emptyList()
        arquivosAnexados.value = emptyList()
        // Built before the new user row and the loading row are added, so the history excludes the
        // message being sent. Rows with other roles are dropped. For example, a greeting plus one
        // exchange gives three entries.
        val historico = mensagens.filter { it.role == "user" || it.role == "assistant" }
            .map { ChatMessageApi(it.role, it.content) }
        // Only the first picked image is shown in the user's bubble, while every Uri is still
        // passed on for sending.
        mensagens.add(
            ChatMessage(
                "user", msgUsuario, obterHoraAtual(), imageUri = uris.firstOrNull(),
                attachments = docs.map {
                    // Each document is labelled "document" when AttachmentManager.isText accepts
                    // it, and "archive" otherwise.
                    ChatAttachment(it.name, if (AttachmentManager.isText(it)) "document" else "archive", it.size)
                },
                audioUrl = audioUrl?.let(::normalizarUrlDaMidia)
            )
        )
        // This placeholder is the row that trocar in aplicarEstado looks for when it replaces
        // progress with results.
        mensagens.add(ChatMessage("loading", ""))
        estaCarregando.value = true
        scope.launch { rolarComAtraso(listState, mensagens) }
        // The session is captured before launching, so switching conversations during the send
        // does not change where the request goes.
        val sessao = sessaoAtual.value
        scope.launch(Dispatchers.IO) {
            // The request counts as a first message only when the caller says so and the captured
            // session is still empty.
            prepararEnvioSolicitacao(
                context, docs, msgUsuario, sessao, historico, audioUrl, foiPorVoz,
                primeiraMensagem && sessao.isEmpty(), uris, requestIdEmTela, resultadoTratadoId, mensagens,
                arquivosAnexados, imagensAnexadas, estaCarregando
            )
        }
    }

    // Maps one store state onto the message list. The collector calls it only for the id held in
    // requestIdEmTela.
    suspend fun aplicarEstado(st: ChatExecutionState) {
        fun trocar(m: ChatMessage): Boolean {
            // Picks the last row that is either a loading row or carries this requestId. After a
            // preview row is shown, later previews and the final answer replace that same row. If
            // no such row exists, for example after the list was swapped for another conversation,
            // nothing changes and false is returned.
            val i = mensagens.indexOfLast { it.role == "loading" || it.requestId == st.requestId }
            if (i >= 0) mensagens[i] = m
            return i >= 0
        }
        when (st.phase) {
            // The stored authentication failure is cleared first, then onLogout runs; nothing is
            // written into the list.
            ChatExecutionPhase.AUTH_REQUIRED -> {
                ChatExecutionStore.clearAuthenticationFailure(context)
                onLogout()
            }
            // An error replaces the placeholder, marks the request as handled, stops loading and
            // acknowledges the request in the store. A null errorMessage gives the generic text.
            ChatExecutionPhase.ERROR -> {
                trocar(ChatMessage("assistant", st.errorMessage ?: "Não foi possível concluir a solicitação.", obterHoraAtual()))
                resultadoTratadoId.value = st.requestId
                estaCarregando.value = false
                ChatExecutionStore.acknowledge(context, st.requestId)
            }
            // Guarded by resultadoTratadoId, so a COMPLETED state already applied is skipped
            // entirely.
            ChatExecutionPhase.COMPLETED -> if (resultadoTratadoId.value != st.requestId) {
                val id = st.requestId
                // Marked as handled before the IO reads, so the guard above already holds while
                // they run.
                resultadoTratadoId.value = id
                val (texto, audio) = withContext(Dispatchers.IO) {
                    // The final audio bytes are written to cacheDir as lara_resposta_<id>.mp3, and
                    // that absolute path becomes the row's audioUrl. The same id overwrites the
                    // same file. If the store has no final text, previewText is used instead.
                    val audio = ChatExecutionStore.readFinalAudio(context, id)?.let { bytes ->
                        File(context.cacheDir, "lara_resposta_$id.mp3").apply { writeBytes(bytes) }.absolutePath
                    }
                    (ChatExecutionStore.readFinalText(context, id) ?: st.previewText) to audio
                }
                // Filters run before media extraction. For example, "x<CLEAR>Olá <img
                // src='/a.png'>$$ACTIONS$$..." becomes "Olá <img src='/a.png'>". The image path is
                // then joined to BASE_URL as "/a.png", and the text is left as "Olá".
                val resposta = extrairMidiaDaResposta(limparFiltrosLara(texto))
                val mostrada = trocar(
                    ChatMessage(
                        "assistant", resposta.texto, obterHoraAtual(), imageUrl = resposta.imageUrl,
                        videoUrl = resposta.videoUrl, audioUrl = audio, requestId = id
                    )
                )
                // The session and cache change only if the answer actually landed in the visible
                // list. Otherwise the list currently shown would be saved under st.sessionId.
                if (mostrada && st.sessionId.isNotEmpty()) {
                    sessaoAtual.value = st.sessionId
                    cacheHistoricos[st.sessionId] = mensagens.toList()
                }
                // A failed history reload is ignored, and the drawer keeps its previous list.
                runCatching { withContext(Dispatchers.IO) { RetrofitClient.api.listarHistoricos(tokenUsuario) } }
                    .onSuccess { listaHistorico.value = it }
                estaCarregando.value = false
                ChatExecutionStore.acknowledge(context, id)
                rolarComAtraso(listState, mensagens)
            }
            else -> {
                // For phases still in progress, a blank preview keeps a loading row that shows the
                // store's status text. Any text becomes an assistant row carrying requestId, so
                // trocar finds it on the next update.
                trocar(
                    if (st.previewText.isBlank()) ChatMessage("loading", st.status)
                    else ChatMessage("assistant", st.previewText, obterHoraAtual(), requestId = st.requestId)
                )
            }
        }
    }

    // sessaoAtual changes before the fetch, so the drawer highlights the chosen item at once. A
    // cached list skips the network. On failure a toast appears and the visible messages stay as
    // they were.
    fun abrirConversa(hist: HistoricoResponse) {
        sessaoAtual.value = hist.nome
        scope.launch {
            val lista = cacheHistoricos[hist.nome] ?: runCatching {
                withContext(Dispatchers.IO) { novasMensagens(fetchHistoryWithTimeout(tokenUsuario, hist.nome), hist.data) }
            }.onSuccess { cacheHistoricos[hist.nome] = it }.getOrElse {
                Toast.makeText(context, "Não foi possível abrir a conversa.", Toast.LENGTH_SHORT).show()
                null
            }
            if (lista != null) {
                mensagens.clear()
                mensagens.addAll(lista)
            }
            // The drawer closes and the list scrolls whether the fetch succeeded or not.
            closeDrawer(drawerState)
            rolarParaUltimaMensagem(listState, mensagens)
        }
    }

    // Reruns when token changes. The state holders for history, pins and plan, plus onLogout, are
    // handed to iniciarSessaoLara on the IO dispatcher.
    LaunchedEffect(token) {
        withContext(Dispatchers.IO) {
            iniciarSessaoLara(tokenUsuario, listaHistorico, conversasFixadas, planoUsuario, onLogout, context)
        }
    }

    // A job that the store kept from before (a restart, a new login) is shown like a new one.
    LaunchedEffect(Unit) {
        // The store is initialized before its value is read. A restored job adds a loading row and
        // sets requestIdEmTela, which starts the collector below.
        ChatExecutionStore.initialize(context)
        ChatExecutionStore.state.value?.let {
            sessaoAtual.value = it.sessionId
            mensagens.add(ChatMessage("loading", it.status))
            estaCarregando.value = true
            requestIdEmTela.value = it.requestId
        }
    }

    // Keyed by the id, so a new request cancels the old collection. A null id collects nothing,
    // and states for other ids are ignored.
    LaunchedEffect(requestIdEmTela.value) {
        val id = requestIdEmTela.value ?: return@LaunchedEffect
        ChatExecutionStore.state.collect { if (it?.requestId == id) aplicarEstado(it) }
    }

    // The callback is empty, so the result of the request is not used on this screen.
    val permissoesIniciais = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
    LaunchedEffect(Unit) {
        // POST_NOTIFICATIONS is requested only on API 33 and above, where it is a runtime
        // permission. Only permissions not yet granted are asked for, and when none are missing no
        // dialog is shown.
        val pedidas = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) +
            if (Build.VERSION.SDK_INT >= 33) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList()
        val faltando = pedidas.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (faltando.isNotEmpty()) permissoesIniciais.launch(faltando.toTypedArray())
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // isInForeground follows ON_START and ON_STOP. ON_RESUME calls resumeOnForeground
                // on IO, and any failure it throws is swallowed by runCatching.
                Lifecycle.Event.ON_START -> LaraAppVisibility.isInForeground = true
                Lifecycle.Event.ON_STOP -> LaraAppVisibility.isInForeground = false
                Lifecycle.Event.ON_RESUME -> scope.launch(Dispatchers.IO) { runCatching { resumeOnForeground() } }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner.lifecycle, observer)
    }
    // An unfinished recording is cancelled when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { recorder.cancel() } }

    val createDocumentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val alvo = downloadPendente.value
        downloadPendente.value = null
        if (uri != null && alvo != null) scope.launch { baixarDocumento(context, alvo, uri) }
    }
    val seletorImagens = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) {
        // New picks are appended to what is already attached; the same Uri can appear twice.
        imagensAnexadas.value = imagensAnexadas.value + it
    }
    val seletorDocumentos = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        arquivosAnexados.value = arquivosAnexados.value + uris.map { AttachmentManager.fromUri(context, it) }
    }

    fun iniciarGravacao() {
        // If start throws, gravandoAudio stays false and the error goes to mostrarErroTranscricao.
        runCatching { recorder.start() }
            .onSuccess { gravandoAudio.value = true }
            .onFailure { mostrarErroTranscricao(context, it, transcrevendoAudio) }
    }
    val permissaoMicrofone = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // If permission is denied, nothing happens; if granted, recording starts directly.
        if (it) iniciarGravacao()
    }
    fun pararGravacao() {
        // Cleared first, so the UI leaves the recording state even when stop fails. In that case
        // the error is shown and the function returns without transcribing.
        gravandoAudio.value = false
        val arquivo = runCatching { recorder.stop() }
            .getOrElse { mostrarErroTranscricao(context, it, transcrevendoAudio); return }
        transcrevendoAudio.value = true
        // The session is captured at stop time, and sessao.isEmpty() later decides whether the
        // transcribed text counts as a first message.
        val sessao = sessaoAtual.value
        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    val audio = Base64.encodeToString(arquivo.readBytes(), Base64.NO_WRAP)
                    // The file is deleted after its bytes are read and before the network call, so
                    // it is removed even if the upload fails.
                    arquivo.delete()
                    RetrofitClient.api.transcrever(tokenUsuario, TranscriptionRequest(audio, sessao, arquivo.name, "audio/mp4"))
                }
            }.onSuccess {
                // On success the returned text and audioUrl go through dispararEnvio, just as a
                // typed message would.
                finalizarTranscricaoAudio(::dispararEnvio, it.texto, it.audioUrl, sessao.isEmpty(), transcrevendoAudio)
            }.onFailure { mostrarErroTranscricao(context, it, transcrevendoAudio) }
        }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(
                        perfilVisual.avatarUrl, null,
                        Modifier.size(48.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer)
                    )
                    Column(Modifier.padding(start = 12.dp)) {
                        Text(perfilVisual.nome, style = MaterialTheme.typography.titleMedium)
                        if (perfilVisual.email.isNotBlank()) Text(perfilVisual.email, style = MaterialTheme.typography.bodySmall)
                        // The plan line appears only after iniciarSessaoLara has filled in a
                        // non-blank plan.
                        if (planoUsuario.value.isNotBlank()) Text("Plano ${planoUsuario.value}", style = MaterialTheme.typography.labelMedium)
                    }
                }
                // Resets the session to empty and the list to a fresh greeting, leaving cache and
                // loading state alone. A reply still in flight then finds no row in trocar, so it
                // is not shown here and sessaoAtual is not changed.
                NavigationDrawerItem(
                    label = { Text("Nova conversa") },
                    selected = false,
                    onClick = {
                        sessaoAtual.value = ""
                        mensagens.clear()
                        mensagens.add(saudacao())
                        scope.launch { closeDrawer(drawerState) }
                    },
                    modifier = Modifier.padding(horizontal = 12.dp)
                )
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                val fixadas = conversasFixadas.value
                LazyColumn(Modifier.weight(1f)) {
                    // Sorting on a Boolean in descending order puts pinned entries first, and the
                    // stable sort keeps the server order within each group. For example, [a, b, c]
                    // with pins [c] becomes [c, a, b]. The nome values serve as keys, so they must
                    // be unique.
                    items(listaHistorico.value.sortedByDescending { it.nome in fixadas }, key = { it.nome }) { hist ->
                        val estaFixado = hist.nome in fixadas
                        val showMenu = remember { mutableStateOf(false) }
                        NavigationDrawerItem(
                            label = { Text(hist.nome_exibicao, maxLines = 1) },
                            selected = hist.nome == sessaoAtual.value,
                            onClick = { abrirConversa(hist) },
                            icon = if (estaFixado) ({ Text("📌") }) else null,
                            badge = {
                                Box {
                                    IconButton(
                                        { showMenu.value = true },
                                        Modifier.semantics { contentDescription = "Opções de ${hist.nome_exibicao}" }
                                    ) { Text("⋮") }
                                    DropdownMenu(showMenu.value, { showMenu.value = false }) {
                                        // DropdownMenuContent returns a composable lambda, which
                                        // the trailing () invokes at once inside the menu.
                                        DropdownMenuContent(
                                            estaFixado, hist, scope, tokenUsuario, context, showMenu, conversasFixadas,
                                            conversaParaRenomear, novoNomeTexto, mostrarPopupRenomear, cacheHistoricos,
                                            mensagens, sessaoAtual, listaHistorico
                                        )()
                                    }
                                }
                            },
                            modifier = Modifier.padding(horizontal = 12.dp)
                        )
                    }
                }
                HorizontalDivider()
                NavigationDrawerItem(
                    label = { Text("Sair") }, selected = false, onClick = onLogout,
                    modifier = Modifier.padding(12.dp)
                )
            }
        }
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.app_name)) },
                    navigationIcon = {
                        IconButton(
                            { scope.launch { openDrawer(drawerState) } },
                            Modifier.semantics { contentDescription = "Menu" }
                        ) { Text("☰") }
                    }
                )
            },
            bottomBar = {
                Column(Modifier.fillMaxWidth().imePadding().padding(8.dp)) {
                    if (imagensAnexadas.value.isNotEmpty() || arquivosAnexados.value.isNotEmpty()) {
                        Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(6.dp)) {
                            imagensAnexadas.value.forEach { uri ->
                                val nome = remember(uri) { AttachmentManager.fromUri(context, uri).name }
                                ChipAnexo(nome, RemoveImageAction(uri, imagensAnexadas))
                            }
                            arquivosAnexados.value.forEach { ChipAnexo(it.name, RemoveDocumentAction(arquivosAnexados, it)) }
                        }
                    }
                    if (transcrevendoAudio.value) Text("Transcrevendo áudio…", style = MaterialTheme.typography.bodySmall)
                    if (gravandoAudio.value) Text("Gravando… toque para enviar.", style = MaterialTheme.typography.bodySmall)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Both attach buttons are disabled while a request is loading.
                        BotaoTexto("Anexar imagem", "🖼", !estaCarregando.value) { seletorImagens.launch("image/*") }
                        BotaoTexto("Anexar documento", "📎", !estaCarregando.value) { seletorDocumentos.launch(arrayOf("*/*")) }
                        OutlinedTextField(
                            textoDigitado.value, { textoDigitado.value = it }, Modifier.weight(1f),
                            label = { Text("Mensagem") }, maxLines = 5
                        )
                        // Cancel appears only while recording and discards the audio without
                        // transcribing it.
                        if (gravandoAudio.value) {
                            BotaoTexto("Cancelar gravação", "✕", true) {
                                recorder.cancel()
                                gravandoAudio.value = false
                            }
                        }
                        BotaoTexto(
                            if (gravandoAudio.value) "Parar gravação" else "Gravar áudio",
                            if (gravandoAudio.value) "⏹" else "🎤",
                            !transcrevendoAudio.value && !estaCarregando.value
                        ) {
                            // Checked in order: recording stops and transcribes, then a granted
                            // permission starts recording, and otherwise permission is requested,
                            // with the callback starting the recording.
                            when {
                                gravandoAudio.value -> pararGravacao()
                                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                                    PackageManager.PERMISSION_GRANTED -> iniciarGravacao()
                                else -> permissaoMicrofone.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        }
                        // Send needs no load in progress, no recording, and either some text or an
                        // attachment, so attachments with blank text are allowed.
                        BotaoTexto(
                            "Enviar", "➤",
                            !estaCarregando.value && !gravandoAudio.value && (textoDigitado.value.isNotBlank() ||
                                imagensAnexadas.value.isNotEmpty() || arquivosAnexados.value.isNotEmpty())
                        ) { dispararEnvio(null, false, null, sessaoAtual.value.isEmpty()) }
                    }
                }
            }
        ) { padding ->
            LazyColumn(
                Modifier.fillMaxSize().padding(padding), listState, PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are indexed without keys, and their contentType comes from
                // TipoConteudoPorIndice.
                items(mensagens.size, contentType = TipoConteudoPorIndice(ChaveNula, mensagens)) { index ->
                    val visivel = remember { MutableTransitionState(false).apply { targetState = true } }
                    AnimatedVisibility(visivel, enter = fadeIn() + slideInVertically(initialOffsetY = HalfValue)) {
                        MensagemAnimadaContent(
                            mensagens[index], createDocumentLauncher, context, uriHandler, index, mensagens,
                            zoomImageUrl, downloadPendente, estaCarregando
                        )(this)
                    }
                }
            }
        }
    }

    if (mostrarPopupRenomear.value) {
        AlertDialog(
            onDismissRequest = { mostrarPopupRenomear.value = false },
            title = { Text("Renomear conversa") },
            text = {
                OutlinedTextField(novoNomeTexto.value, { novoNomeTexto.value = it }, label = { Text("Novo nome") }, singleLine = true)
            },
            confirmButton = {
                TextButton({
                    val conversa = conversaParaRenomear.value
                    // Saving is ignored when no conversation is set or the name is blank; the name
                    // is trimmed. renomearConversaLara receives mostrarPopupRenomear.
                    if (conversa != null && novoNomeTexto.value.isNotBlank()) scope.launch {
                        renomearConversaLara(
                            tokenUsuario, conversa, novoNomeTexto.value.trim(), listaHistorico, mostrarPopupRenomear, context
                        )
                    }
                }) { Text("Salvar") }
            },
            dismissButton = { TextButton({ mostrarPopupRenomear.value = false }) { Text("Cancelar") } }
        )
    }

    // Scale and offset are remembered per image, so opening another image starts again at scale 1
    // and zero offset.
    zoomImageUrl.value?.let { imagem ->
        val escala = remember(imagem) { mutableStateOf(1f) }
        val deslocamento = remember(imagem) { mutableStateOf(Offset.Zero) }
        // Turning off usePlatformDefaultWidth lets the black box fill the screen, and dismissing
        // clears zoomImageUrl, which closes the dialog.
        Dialog({ zoomImageUrl.value = null }, DialogProperties(usePlatformDefaultWidth = false)) {
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                AsyncImage(
                    imagem, "Imagem ampliada",
                    Modifier.fillMaxSize().pointerInput(Unit, zoomEPanLara(escala, deslocamento)).graphicsLayer {
                        scaleX = escala.value
                        scaleY = escala.value
                        translationX = deslocamento.value.x
                        translationY = deslocamento.value.y
                    }
                )
                IconButton(
                    { zoomImageUrl.value = null },
                    Modifier.align(Alignment.TopEnd).padding(8.dp).semantics { contentDescription = "Fechar" }
                ) { Text("✕", color = Color.White) }
            }
        }
    }
}

/**
 * Draws the symbol as text inside an IconButton, with descricao as the accessibility label.
 */
@Composable
private fun BotaoTexto(descricao: String, simbolo: String, habilitado: Boolean, onClick: () -> Unit) {
    IconButton(onClick, Modifier.semantics { contentDescription = descricao }, enabled = habilitado) { Text(simbolo) }
}

/**
 * Tapping the chip itself does nothing; only the ✕ calls onRemover.
 */
@Composable
private fun ChipAnexo(nome: String, onRemover: () -> Unit) {
    InputChip(
        selected = false, onClick = {}, label = { Text(nome, maxLines = 1) },
        trailingIcon = {
            Text("✕", Modifier.semantics { contentDescription = "Remover $nome" }.clickable(onClick = onRemover))
        }
    )
}
