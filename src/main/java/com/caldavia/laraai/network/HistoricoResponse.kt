/*
 * One entry of the historicos list, read by exact field name.
 */
package com.caldavia.laraai.network

data class HistoricoResponse(
    val nome: String,
    val nome_exibicao: String,
    val data: String,
    val timestamp: Double,
)
