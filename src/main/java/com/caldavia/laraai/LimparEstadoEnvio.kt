/*
 * Shows the send id and clears the handled-result id through callbacks.
 */
package com.caldavia.laraai

fun limparEstadoEnvio(
    idEnvio: String,
    setRequestIdEmTela: (String?) -> Unit,
    setResultadoTratadoId: (String?) -> Unit
) {
    setRequestIdEmTela(idEnvio)
    setResultadoTratadoId(null)
}
