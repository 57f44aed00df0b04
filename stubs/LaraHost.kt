// Stands in for a device running the app: launches MainActivity with every stand-in and prints what the screen shows.
package com.caldavia.laraai.stubs

import org.junit.Test

class LaraHost : LaraHostJob() {
    @Test
    fun run() {
        host.launch()
        host.waitUntil("the first screen") { host.onLoginScreen || host.loggedIn }
        println("LaraHost screen: " + host.screenTexts().joinToString(" | "))
    }
}
