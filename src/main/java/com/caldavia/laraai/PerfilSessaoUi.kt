package com.caldavia.laraai

/** Perfil visual da sessão extraído do JWT. */
data class PerfilSessaoUi(
    val nome: String = "Usuário Lara",
    val email: String = "",
    val avatarUrl: String? = null
)
