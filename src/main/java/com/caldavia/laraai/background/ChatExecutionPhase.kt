/*
 * Enumerates chat execution phases; ChatExecutionState treats only the first five as running.
 */
package com.caldavia.laraai.background

enum class ChatExecutionPhase {
    PREPARING,
    CONNECTING,
    PROCESSING,
    STREAMING,
    FINALIZING,
    COMPLETED,
    ERROR,
    AUTH_REQUIRED,
}
