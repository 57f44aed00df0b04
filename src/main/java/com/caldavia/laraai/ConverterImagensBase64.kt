/*
 * Turns each picked image URI into a JPEG data URI string. Each image is opened three times: to
 * read its EXIF orientation, to read only its bounds, and to decode a downsampled bitmap, which is
 * then rotated upright, compressed at quality 80 and Base64 encoded. Images that throw are logged
 * and skipped, and undecodable ones are skipped silently, so the result can be shorter than the
 * input while keeping its order.
 */
package com.caldavia.laraai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream

fun converterImagensBase64(
    listaUrisParaEnvio: List<Uri>,
    context: Context
): List<String> {
    val contentResolver = context.contentResolver
    val listaConvertida = ArrayList<String>()

    for (uri in listaUrisParaEnvio) {
        try {
            // 1. Lemos a rotação original pelos dados EXIF
            val rotacao = contentResolver.openInputStream(uri)?.use { inputStream ->
                val exif = ExifInterface(inputStream)
                // Orientations other than the three plain rotations, including mirrored ones, map
                // to 0, so flipped images are sent unflipped.
                when (exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f

            // 2. DECODIFICAÇÃO EFICIENTE
            // Lemos apenas o tamanho da imagem primeiro
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, this decode only fills outWidth and outHeight in
            // options; the returned bitmap is null and ignored.
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }

            // Calculamos o quanto reduzir para caber em 1024x1024
            options.inSampleSize = calcularInSampleSize(options, 1024, 1024)
            // Must be cleared before the real decode, or it would again return no bitmap.
            options.inJustDecodeBounds = false

            // Agora decodificamos a imagem real já reduzida
            val bitmapFinal = contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, options)
            }

            if (bitmapFinal != null) {
                // 3. APLICAR ROTAÇÃO
                val rotatedBitmap = if (rotacao != 0f) {
                    val matrix = Matrix().apply { postRotate(rotacao) }
                    // With filter set to true, the rotated pixels are smoothed; for 90 and 270 the
                    // width and height swap.
                    val resultado = Bitmap.createBitmap(
                        bitmapFinal, 0, 0,
                        bitmapFinal.width, bitmapFinal.height, matrix, true
                    )
                    bitmapFinal.recycle() // Libera memória da original
                    resultado
                } else {
                    bitmapFinal
                }

                // 4. CONVERTER PARA BASE64
                val baos = ByteArrayOutputStream()
                // 80% de qualidade JPEG
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                val bytes = baos.toByteArray()

                // Limpeza de memória
                rotatedBitmap.recycle()
                baos.close()

                val base64String = Base64.encodeToString(bytes, Base64.NO_WRAP)
                // NO_WRAP leaves out line breaks, so the string follows the data URI prefix
                // directly.
                listaConvertida.add("data:image/jpeg;base64,$base64String")
            }
        } catch (e: Exception) {
            Log.e("LARA_IMG", "Erro ao processar imagem", e)
        }
    }
    return listaConvertida
}
