/*
 * Profile payload with one field, plano_atual, whose property name is also its JSON key.
 */
package com.caldavia.laraai.network

data class UsuarioPerfil(
    val plano_atual: String
)
