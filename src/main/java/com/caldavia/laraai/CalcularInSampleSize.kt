package com.caldavia.laraai

import android.graphics.BitmapFactory

/** The largest power of two that keeps both sides at least the requested size. */
fun calcularInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    var inSampleSize = 1
    while (options.outWidth / (inSampleSize * 2) >= reqWidth &&
        options.outHeight / (inSampleSize * 2) >= reqHeight
    ) {
        inSampleSize *= 2
    }
    return inSampleSize
}
