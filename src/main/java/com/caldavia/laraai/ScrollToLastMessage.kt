/*
 * Animates the lazy list so the final chat message comes into view, suspending until the scroll
 * finishes.
 */
package com.caldavia.laraai

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.caldavia.laraai.network.ChatMessage

suspend fun scrollToLastMessage(
    listState: LazyListState,
    mensagens: SnapshotStateList<ChatMessage>,
) {
    // Any failure while scrolling is ignored.
    runCatching { listState.animateScrollToItem(mensagens.lastIndex) }
}
