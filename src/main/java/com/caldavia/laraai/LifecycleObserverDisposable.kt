/*
 * Disposal result that removes the observer when a lifecycle is present, then always sets
 * LaraAppVisibility.isInForeground to false, even with a null lifecycle.
 */
package com.caldavia.laraai

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.caldavia.laraai.background.LaraAppVisibility

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle?.removeObserver(observer)
        LaraAppVisibility.isInForeground = false
    }
}
