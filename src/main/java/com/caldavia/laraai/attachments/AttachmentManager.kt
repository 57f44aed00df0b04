/*
 * Turns content URIs the user picked into document descriptions, and then into the two payload
 * lists of a chat request. fromUri reads the name, size and MIME type. isText classifies a
 * document. prepareDocuments reads every document fully on the IO dispatcher, sending text
 * documents to ArquivoTextoRequest entries and all others to Base64 ArquivoCompactadoRequest
 * entries. It must be called from a coroutine, and it throws IOException with no partial result
 * when a stream cannot be opened.
 */
package com.caldavia.laraai.attachments

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import com.caldavia.laraai.network.ArquivoCompactadoRequest
import com.caldavia.laraai.network.ArquivoTextoRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Documents picked for a message, and their preparation for the chat request. */
object AttachmentManager {

    /**
     * size stays 0 when the provider reports no size.
     */
    data class SelectedDocument(val uri: Uri, val name: String, val mimeType: String, val size: Long)

    data class PreparedDocuments(
        val textFiles: List<ArquivoTextoRequest>,
        val archives: List<ArquivoCompactadoRequest>,
    )

    private val textTypes = setOf(
        "application/json", "application/xml", "text/xml", "text/csv", "text/markdown",
        "application/x-yaml", "application/yaml", "application/javascript", "application/sql",
    )
    private val textExtensions = setOf("txt", "json", "xml", "csv", "md", "markdown", "yaml", "yml", "log", "html", "js", "sql")

    /** Display name and size from OpenableColumns, type from the ContentResolver. */
    fun fromUri(context: Context, uri: Uri): SelectedDocument {
        /**
         * The last path segment, or "documento", is kept as the name when the provider has no
         * display name.
         */
        var name = uri.lastPathSegment ?: "documento"
        var size = 0L
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                // getColumnIndex returns -1 for an absent column, so both the index and null
                // checks are needed before reading.
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) name = cursor.getString(nameIndex)
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
            }
        }
        /**
         * Unknown types fall back to a generic binary type, which isText then judges by the file
         * extension alone.
         */
        val mimeType = context.contentResolver.getType(uri) ?: "application/octet-stream"
        return SelectedDocument(uri, name, mimeType, size)
    }

    /**
     * Any one of the three tests is enough. For example, "notes.YML" typed
     * application/octet-stream counts as text because the extension is lowercased, while a name
     * without a dot yields "", which is never in the set.
     */
    fun isText(document: SelectedDocument): Boolean =
        document.mimeType.startsWith("text/") || document.mimeType in textTypes ||
            document.name.substringAfterLast('.', "").lowercase() in textExtensions

    /** Text documents are read as UTF-8; every other document goes as Base64 with its size. */
    suspend fun prepareDocuments(context: Context, documents: List<SelectedDocument>): PreparedDocuments =
        withContext(Dispatchers.IO) {
            val textFiles = mutableListOf<ArquivoTextoRequest>()
            val archives = mutableListOf<ArquivoCompactadoRequest>()
            for (document in documents) {
                // Each document is loaded whole into memory, and a provider returning no stream
                // aborts the whole preparation.
                val bytes = context.contentResolver.openInputStream(document.uri)?.use { it.readBytes() }
                    ?: throw java.io.IOException("Não foi possível ler ${document.name}.")
                if (isText(document)) {
                    // Bytes that are not valid UTF-8 are replaced by String's decoder rather than
                    // rejected.
                    textFiles += ArquivoTextoRequest(document.name, String(bytes, Charsets.UTF_8))
                } else {
                    archives += ArquivoCompactadoRequest(
                        document.name,
                        Base64.encodeToString(bytes, Base64.NO_WRAP),
                        bytes.size.toLong()
                    )
                }
            }
            PreparedDocuments(textFiles, archives)
        }
}
