/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.caldavia.laraai

class TipoConteudoPorIndice(
    private val tipo: (Any?) -> Any?,
    private val itens: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = tipo(itens[index])
}
