package com.caldavia.laraai

import androidx.compose.runtime.Composable
import com.caldavia.laraai.network.ChatMessage

// PLACEHOLDER: replaced by the main-screen work.
@Composable
fun BalaoDeMensagem(msg: ChatMessage, onImageClick: (Any?) -> Unit, onLinkClick: (String) -> Unit, isLoading: Boolean) {
}

@Composable
fun BalaoLoadingLara(texto: String?) {
}
