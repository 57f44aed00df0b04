/*
 * Checks that an answer finishing while the activity is in the background posts a notification
 * titled "Lara respondeu". The test sends a message and waits for the host's service, then stops
 * the activity. It then polls Robolectric's shadow NotificationManager.
 */
package com.caldavia.laraai

import android.app.Notification
import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import org.robolectric.Shadows.shadowOf
import com.caldavia.laraai.stubs.LaraHostJob
import org.junit.Test

class BackgroundCompletionNotificationTest : LaraHostJob() {
    @Test
    fun answerFinishedInTheBackgroundNotifies() {
        host.loginWithEmail()
        host.type("Mensagem", "Olá")
        host.click("Enviar")
        host.waitUntil("the service") { host.service != null }
        // Moving to CREATED pauses and stops the activity, so the answer completes while it is not
        // visible.
        host.scenario!!.moveToState(Lifecycle.State.CREATED)
        val nm = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        host.waitUntil("the completion notification") {
            nm.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Lara respondeu" }
        }
    }
}
