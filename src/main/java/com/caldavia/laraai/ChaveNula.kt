/*
 * A key function that ignores its argument and always returns null.
 */
package com.caldavia.laraai

object ChaveNula : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
