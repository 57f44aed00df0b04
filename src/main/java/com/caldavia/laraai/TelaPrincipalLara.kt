package com.caldavia.laraai

import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the main-screen work.
@Composable
fun TelaPrincipalLara(token: String, perfilVisual: PerfilSessaoUi, onLogout: () -> Unit) {
}
