// Base of the job tests and of LaraHost: Robolectric with LaraHostRule (one @Test per class, one JVM each).
package com.caldavia.laraai.stubs

import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
abstract class LaraHostJob {
    @get:Rule val host = LaraHostRule()
}
