/*
 * Wraps the expired-session callback as a function object that only calls it.
 */
package com.caldavia.laraai

class TelaPrincipalLaraSessaoExpirada(
    private val onSessaoExpirada: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSessaoExpirada()
    }
}
