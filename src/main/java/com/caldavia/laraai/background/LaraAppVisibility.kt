/*
 * Holds a process-wide, thread-visible flag for whether the app is foregrounded.
 */
package com.caldavia.laraai.background

object LaraAppVisibility {
    @Volatile
    var isInForeground: Boolean = false
}
