/*
 * Checks calcularInSampleSize against a 1024 by 1024 target using only the outWidth and outHeight
 * fields of the options.
 */
package com.caldavia.laraai

import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Test

class CalcularInSampleSizeTest {
    private fun tamanho(w: Int, h: Int) = BitmapFactory.Options().apply { outWidth = w; outHeight = h }

    @Test fun maiorPotenciaDeDoisQueMantemOsLados() {
        assertEquals(2, calcularInSampleSize(tamanho(4000, 3000), 1024, 1024))
        assertEquals(4, calcularInSampleSize(tamanho(4096, 4096), 1024, 1024))
        // The third case expects 1 when the width (800) is already under the target while the
        // height (5000) is over it.
        assertEquals(1, calcularInSampleSize(tamanho(800, 5000), 1024, 1024))
    }
}
