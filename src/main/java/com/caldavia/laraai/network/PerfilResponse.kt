/*
 * Wraps a response holding exactly one non-null usuario value.
 */
package com.caldavia.laraai.network

data class PerfilResponse(val usuario: UsuarioPerfil)
