/*
 * Builds a pointer handler that turns pinch and drag gestures into a shared scale, kept between 1
 * and 5, and an offset kept inside the zoomed content's overflow.
 */
package com.caldavia.laraai

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler

fun zoomEPanLara(
    scale: MutableState<Float>,
    offset: MutableState<Offset>
): PointerInputEventHandler = PointerInputEventHandler {
    detectTransformGestures { _, pan, zoom, _ ->
        scale.value = (scale.value * zoom).coerceIn(1f, 5f)
        // The limit is half the extra size. With a width of 1000 and scale 3, the offset may range
        // from -1000 to 1000. At scale 1 the limit is 0, so the offset snaps to zero.
        val limiteX = (size.width * (scale.value - 1)) / 2
        val limiteY = (size.height * (scale.value - 1)) / 2
        // The pan is multiplied by the current scale, so the same drag moves the content further
        // when zoomed in.
        offset.value = Offset(
            (offset.value.x + pan.x * scale.value).coerceIn(-limiteX, limiteX),
            (offset.value.y + pan.y * scale.value).coerceIn(-limiteY, limiteY)
        )
    }
}
