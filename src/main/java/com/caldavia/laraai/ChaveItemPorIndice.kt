/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.caldavia.laraai

class ChaveItemPorIndice(
    private val chave: (Any?) -> Any?,
    private val itens: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = chave(itens[index])
}
