/*
 * Turns one user send into a queued background request. It first tries to read an optional "city,
 * state" text from the device location, then converts the images to Base64, splits the documents
 * into archives and plain-text files, and builds a ChatRequest. ChatExecutionStore.enqueue
 * receives that request with a short summary, and the returned id is applied to screen state on
 * Main through limparEstadoEnvio. Any failure after the location step skips enqueueing and goes to
 * the outer catch.
 */
package com.caldavia.laraai

import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.caldavia.laraai.attachments.AttachmentManager
import com.caldavia.laraai.background.ChatExecutionStore
import com.caldavia.laraai.network.ChatMessage
import com.caldavia.laraai.network.ChatMessageApi
import com.caldavia.laraai.network.ChatRequest
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Builds the chat request, queues it in ChatExecutionStore and records the returned id on screen;
 * any failure goes to atualizarErroEnvio.
 */
suspend fun prepararEnvioSolicitacao(
    context: Context,
    arquivosParaEnvio: List<AttachmentManager.SelectedDocument>,
    msgUsuario: String,
    sessionIdParaEnvio: String,
    historicoLimpoParaEnvio: List<ChatMessageApi>,
    audioUserUrl: String?,
    foiPorVoz: Boolean,
    isPrimeiraMensagem: Boolean,
    listaUrisParaEnvio: List<Uri>,
    requestIdEmTela: MutableState<String?>,
    resultadoTratadoId: MutableState<String?>,
    mensagens: SnapshotStateList<ChatMessage>,
    arquivosAnexados: MutableState<List<AttachmentManager.SelectedDocument>>,
    imagensAnexadas: MutableState<List<Uri>>,
    estaCarregando: MutableState<Boolean>
) {
    try {
        // Localização silenciosa: falhas apenas são registradas no log
        var localizacaoTexto: String? = null
        // Separate try: a location failure of any kind never stops the send, which then goes out
        // with localizacao null.
        try {
            // Either permission is enough; with neither, no location client is created and the
            // text stays null.
            val fineLocationGranted = ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            val coarseLocationGranted = ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            if (fineLocationGranted || coarseLocationGranted) {
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
                // Waits at most 2000 ms for obterLocalizacao; on timeout the result is null and
                // geocoding is skipped.
                val locationResult = withTimeoutOrNull(2000) {
                    obterLocalizacao(fusedLocationClient)
                }

                if (locationResult != null) {
                    val geocoder = Geocoder(context, Locale.getDefault())
                    // Asks for at most one address; a null or empty result leaves the text null.
                    val addresses = geocoder.getFromLocation(
                        locationResult.latitude,
                        locationResult.longitude,
                        1
                    )
                    if (!addresses.isNullOrEmpty()) {
                        val address = addresses[0]
                        // City falls back to subAdminArea when locality is missing; a part that
                        // is still missing is left out, and with both missing there is no text.
                        val city = address.locality ?: address.subAdminArea
                        val state = address.adminArea
                        // Example: with locality null, subAdminArea "Campinas" and adminArea "SP",
                        // the text is "Campinas, SP"; with only the city present it is just
                        // "Campinas".
                        localizacaoTexto = listOfNotNull(city, state).joinToString(", ").ifEmpty { null }
                    }
                }
            }
        } catch (t: Throwable) {
            // The error is only logged as a warning, and the send continues with localizacaoTexto
            // as set so far.
            Log.w("LARA_LOCATION", "GPS", t)
        }

        // converterImagensBase64 runs on Dispatchers.IO; an exception there lands in the outer
        // catch, so nothing is enqueued.
        val imagensBase64 = withContext(Dispatchers.IO) {
            converterImagensBase64(listaUrisParaEnvio, context)
        }
        val preparedDocuments = AttachmentManager.prepareDocuments(context, arquivosParaEnvio)
        val arquivosCompactados = preparedDocuments.archives
        val arquivosTextoSimples = preparedDocuments.textFiles

        // The session id goes in the arquivo field; localizacao is null whenever no place text was
        // built.
        val request = ChatRequest(
            mensagem = msgUsuario,
            arquivo = sessionIdParaEnvio,
            historico = historicoLimpoParaEnvio,
            imagens = imagensBase64,
            arquivos_texto = arquivosTextoSimples,
            arquivos_compactados = arquivosCompactados,
            audioUser = audioUserUrl,
            localizacao = localizacaoTexto
        )
        
        // Typed text wins; for blank text the first matching case names the send, so a voice send
        // that also has images gives "Mensagem de voz".
        val mensagemMetadados = when {
            msgUsuario.isBlank() -> {
                if (foiPorVoz) "Mensagem de voz"
                else if (listaUrisParaEnvio.isNotEmpty()) "Imagem enviada"
                else if (arquivosParaEnvio.isNotEmpty()) "Documento enviado"
                else "Nova solicitação"
            }
            else -> msgUsuario
        }
        
        // enqueue receives the application context rather than the caller's, and its returned id
        // identifies this request on screen.
        val requestId = ChatExecutionStore.enqueue(
            context = context.applicationContext,
            request = request,
            originalMessage = mensagemMetadados,
            voiceRequest = foiPorVoz,
            firstMessage = isPrimeiraMensagem
        )
        
        // The state update runs on Main; limparEstadoEnvio gets the id plus one setter for
        // requestIdEmTela and one for resultadoTratadoId.
        withContext(Dispatchers.Main) {
            limparEstadoEnvio(requestId, { requestIdEmTela.value = it }, { resultadoTratadoId.value = it })
        }
        
    } catch (t: Throwable) {
        // Throwable is caught, so Errors and CancellationException also take this path.
        Log.e("LARA_PREPARACAO", "Falha ao preparar solicitação", t)
        // Catches failures from encoding, document preparation or enqueue, and hands the
        // attachments and screen state to atualizarErroEnvio on Main.
        withContext(Dispatchers.Main) {
            atualizarErroEnvio(
                arquivosParaEnvio,
                listaUrisParaEnvio,
                mensagens,
                t,
                arquivosAnexados,
                imagensAnexadas,
                estaCarregando
            )
        }
    }
}
