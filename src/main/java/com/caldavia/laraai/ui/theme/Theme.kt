/*
 * Picks the light or dark Material 3 color scheme from the system dark-theme setting and applies
 * it to the given content. Only primary, secondary and error are overridden, and the other roles
 * keep the Material defaults.
 */
package com.caldavia.laraai.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = Color(0xFF673AB7),
    secondary = Color(0xFF009688),
    error = Color(0xFFB3261E),
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFFD0BCFF),
    secondary = Color(0xFF80CBC4),
    error = Color(0xFFF2B8B5),
)

@Composable
fun LaraIATheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        content = content
    )
}
