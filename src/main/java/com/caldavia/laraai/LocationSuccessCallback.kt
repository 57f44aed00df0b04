/*
 * Resumes a pending location wait with the delivered location, which may be null, only if the
 * coroutine is still active.
 */
package com.caldavia.laraai

import android.location.Location
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class LocationSuccessCallback(
    private val continuation: CancellableContinuation<Location?>
) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        if (continuation.isActive) {
            continuation.resume(location)
        }
    }
}
