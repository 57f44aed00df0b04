/*
 * Saves an authenticated download to the given URI, then tells the user the outcome with a toast.
 */
package com.caldavia.laraai

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.caldavia.laraai.files.AuthenticatedDownload
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun baixarDocumento(
    context: Context,
    target: AuthenticatedDownload.Target,
    uri: Uri
) {
    // runCatching turns any exception from the save into a failure, which is logged and shown
    // rather than thrown to the caller.
    runCatching { AuthenticatedDownload.save(context, target, uri) }
        .onSuccess {
            // Toasts are shown on the main thread, whatever dispatcher the caller used.
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    context,
                    "${target.fileName} salvo com sucesso.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        .onFailure { error ->
            Log.e("LARA_DOWNLOAD", "Falha ao baixar arquivo", error)
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    context,
                    error.message ?: "Não foi possível baixar o arquivo.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
}
