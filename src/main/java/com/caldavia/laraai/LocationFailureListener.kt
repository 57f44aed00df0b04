/*
 * Ends a pending location wait with null when the task fails, dropping the exception, and only
 * while the coroutine is still active.
 */
package com.caldavia.laraai

import android.location.Location
import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class LocationFailureListener(
    private val continuation: CancellableContinuation<Location?>
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }
}
