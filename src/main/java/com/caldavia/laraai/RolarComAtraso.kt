/*
 * Scrolls the chat list to its last message after a 150 ms pause.
 */
package com.caldavia.laraai

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.caldavia.laraai.network.ChatMessage
import kotlinx.coroutines.delay

suspend fun rolarComAtraso(
    listState: LazyListState,
    mensagens: SnapshotStateList<ChatMessage>
) {
    runCatching {
        delay(150L)
        // The index is size minus one, so -1 when the list is empty; runCatching swallows any
        // exception.
        listState.animateScrollToItem(mensagens.size - 1)
    }
}
