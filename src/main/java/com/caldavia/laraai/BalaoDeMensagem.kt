/*
 * Renders chat messages as Compose bubbles. BalaoDeMensagem aligns a user message to the end and
 * any other role to the start. Inside one Surface it stacks, in this order, image, video link,
 * attachment names, audio button, markdown text, and a row with the time and an optional spinner.
 * BotaoAudio keeps one MediaPlayer per URL in remembered state: it is created on the first tap and
 * released when the URL changes or the button leaves composition. BalaoLoadingLara is a separate
 * placeholder with a progress indicator and an optional status text.
 */
package com.caldavia.laraai

import android.media.MediaPlayer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.caldavia.laraai.network.ChatMessage
import com.caldavia.laraai.ui.components.LaraMarkdownText

/** One message: the user's on the right, the assistant's on the left, with its media and time. */
@Composable
fun BalaoDeMensagem(msg: ChatMessage, onImageClick: (Any?) -> Unit, onLinkClick: (String) -> Unit, isLoading: Boolean) {
    // Only the exact role "user" goes on the user side; "assistant", "loading" or any other role
    // is drawn on the other side.
    val doUsuario = msg.role == "user"
    Box(Modifier.fillMaxWidth(), contentAlignment = if (doUsuario) Alignment.CenterEnd else Alignment.CenterStart) {
        Surface(
            Modifier.widthIn(max = 320.dp),
            RoundedCornerShape(16.dp),
            if (doUsuario) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
        ) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A local imageUri wins over a remote imageUrl. The same value goes to
                // onImageClick, so the zoom shows exactly what the bubble shows.
                val imagem: Any? = msg.imageUri ?: msg.imageUrl
                if (imagem != null) {
                    AsyncImage(
                        imagem, "Imagem",
                        Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(12.dp))
                            .clickable { onImageClick(imagem) },
                        contentScale = ContentScale.Crop
                    )
                }
                // The video is not played inline; tapping hands its URL to onLinkClick, the same
                // path the links inside the text take.
                msg.videoUrl?.let { url ->
                    Text(
                        "▶ Vídeo", Modifier.clickable { onLinkClick(url) },
                        color = MaterialTheme.colorScheme.primary, textDecoration = TextDecoration.Underline
                    )
                }
                // Attachments are listed by name only and are not clickable here.
                msg.attachments.forEach { Text("📎 ${it.name}", style = MaterialTheme.typography.bodySmall) }
                msg.audioUrl?.let { BotaoAudio(it) }
                // Blank content is skipped, so a message that carries only media shows no empty
                // text block.
                if (msg.content.isNotBlank()) LaraMarkdownText(msg.content, onLinkClick)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    msg.hora?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
                    // isLoading comes from the caller; the spinner sits next to the time, which is
                    // omitted when hora is null.
                    if (isLoading) CircularProgressIndicator(Modifier.size(12.dp), strokeWidth = 2.dp)
                }
            }
        }
    }
}

/** Play / pause of a message's audio through MediaPlayer. */
@Composable
private fun BotaoAudio(url: String) {
    // Both states are keyed on url, so a different URL starts with no player and in the
    // not-playing state.
    val tocando = remember(url) { mutableStateOf(false) }
    val player = remember(url) { mutableStateOf<MediaPlayer?>(null) }
    // Releases whatever player exists when url changes or the button leaves composition, so a
    // player is never left holding resources.
    DisposableEffect(url) { onDispose { player.value?.release() } }
    IconButton(
        {
            val atual = player.value
            // Order matters. If playing, the tap pauses. If a player already exists but is
            // stopped, it resumes from where it was. With no player, a new one is built.
            when {
                tocando.value -> atual?.pause().also { tocando.value = false }
                atual != null -> atual.start().also { tocando.value = true }
                else -> MediaPlayer().let { novo ->
                    runCatching {
                        // Playback starts only in the prepared callback, because prepareAsync
                        // returns before the source is ready; tocando turns true then, not at the
                        // tap.
                        novo.setOnPreparedListener { it.start(); tocando.value = true }
                        // At the end of the audio the icon goes back to play, but the player is
                        // kept, so the next tap calls start on it again.
                        novo.setOnCompletionListener { tocando.value = false }
                        novo.setDataSource(url)
                        novo.prepareAsync()
                        // Stored only after setDataSource and prepareAsync did not throw. On
                        // failure the new player is released and player stays null, so the next
                        // tap tries again from scratch.
                        player.value = novo
                    }.onFailure { novo.release() }
                }
            }
        },
        Modifier.semantics { contentDescription = if (tocando.value) "Pausar áudio" else "Ouvir áudio" }
    ) { Text(if (tocando.value) "⏸" else "▶") }
}

/** The answer's placeholder: a progress indicator and the status, when there is one. */
@Composable
fun BalaoLoadingLara(texto: String?) {
    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        // With a null status only the spinner is shown.
        texto?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}
