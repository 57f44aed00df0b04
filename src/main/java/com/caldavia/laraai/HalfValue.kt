/*
 * Halves an Int by integer division, which truncates toward zero: 7 gives 3, -7 gives -3.
 */
package com.caldavia.laraai

internal object HalfValue : (Int) -> Int {
    override fun invoke(value: Int): Int = value / 2
}
