/*
 * Shows a short toast saying the history could not be loaded and asking the user to check the
 * connection.
 */
package com.caldavia.laraai

import android.content.Context
import android.widget.Toast

class TelaPrincipalLaraFalhaHistorico(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "Falha ao carregar histórico. Verifique a conexão.", Toast.LENGTH_SHORT).show()
    }
}
