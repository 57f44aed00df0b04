/*
 * Private record pairing an action string with its JSON-encoded parameters; direct calling
 * defaults to off.
 */
package com.caldavia.laraai

private data class AcaoContatoPendente(
    val action: String,
    val paramsJson: String,
    val permitirLigacaoDireta: Boolean = false
)
