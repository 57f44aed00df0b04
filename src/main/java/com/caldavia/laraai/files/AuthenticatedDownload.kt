/*
 * Resolves server file links into download targets and writes the file into a destination Uri.
 * targetFor accepts only paths under /arquivo/, given either relative or prefixed with BASE_URL,
 * and takes the file name and MIME type from the last path segment. save then fetches that URL
 * with the authenticated client on the IO dispatcher.
 */
package com.caldavia.laraai.files

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.caldavia.laraai.BuildConfig
import com.caldavia.laraai.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException

object AuthenticatedDownload {

    data class Target(
        val url: String,
        val fileName: String,
        val mimeType: String
    )

    fun targetFor(rawUrl: String): Target? {
        val url = rawUrl.trim()
        val baseUrl = BuildConfig.BASE_URL.trimEnd('/')
        val path = when {
            url.startsWith("/arquivo/") -> url
            // For example, BASE_URL followed by /arquivo/a%20b.pdf?x=1 gives the path
            // /arquivo/a%20b.pdf?x=1, the name "a b.pdf" and the extension "pdf".
            url.startsWith("$baseUrl/arquivo/") -> url.removePrefix(baseUrl)
            else -> return null
        }
        val absoluteUrl = baseUrl + "/" + path.trimStart('/')
        val encodedFile = path.substringAfterLast('/').substringBefore('?')
        val fileName = Uri.decode(encodedFile).ifBlank { "arquivo_lara" }
        /**
         * A name without a dot yields an empty extension, so the MIME type falls back to
         * application/octet-stream.
         */
        val extension = fileName.substringAfterLast('.', "").lowercase()
        val mime = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension)
            ?: "application/octet-stream"
        return Target(absoluteUrl, fileName, mime)
    }

    suspend fun save(context: Context, target: Target, destination: Uri): Long =
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(target.url).get().build()
            // A non-2xx status, a missing body or a destination that cannot be opened all raise
            // IOException, and use closes the response in every case.
            RetrofitClient.authenticatedHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("Falha HTTP ${response.code} ao baixar ${target.fileName}.")
                }
                val body = response.body ?: throw IOException("Arquivo vazio recebido do servidor.")
                context.contentResolver.openOutputStream(destination, "w")?.use { output ->
                    body.byteStream().use { input -> input.copyTo(output) }
                } ?: throw IOException("Não foi possível abrir o destino escolhido.")
            }
        }
}
