/*
 * Grants fine location and fixes a position in Rio de Janeiro, then sends a message. The test
 * checks that the single chat request carries "city, state" in its localizacao field.
 */
package com.caldavia.laraai

import android.Manifest
import com.caldavia.laraai.stubs.BackendStandIn
import com.caldavia.laraai.stubs.LaraHostJob
import com.caldavia.laraai.stubs.LocationStandIn
import org.junit.Assert.assertEquals
import org.junit.Test

class LocationTest : LaraHostJob() {
    @Test
    fun requestCarriesCityAndState() {
        // The answer is set before login so the location permission request resolves as granted.
        host.permissionAnswers[Manifest.permission.ACCESS_FINE_LOCATION] = true
        LocationStandIn.position = LocationStandIn.Position(-22.9, -43.2, "Rio de Janeiro", "RJ")
        host.loginWithEmail()
        host.type("Mensagem", "Onde estou?")
        host.click("Enviar")
        host.waitUntil("the request") { BackendStandIn.chatRequests.isNotEmpty() }
        assertEquals("Rio de Janeiro, RJ", BackendStandIn.chatRequests.single()["localizacao"].asString)
    }
}
