/*
 * Scrolls the chat list straight to its last message, with no pause, discarding any failure.
 */
package com.caldavia.laraai

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.caldavia.laraai.network.ChatMessage

suspend fun rolarParaUltimaMensagem(
    listState: LazyListState,
    mensagens: SnapshotStateList<ChatMessage>
) {
    runCatching {
        // lastIndex is -1 for an empty list.
        listState.animateScrollToItem(mensagens.lastIndex)
    }
}
