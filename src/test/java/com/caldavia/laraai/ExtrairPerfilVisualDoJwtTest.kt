/*
 * Checks that extrairPerfilVisualDoJwt reads the name, e-mail and picture from a JWT payload.
 */
package com.caldavia.laraai

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtrairPerfilVisualDoJwtTest {
    /**
     * Only the middle segment matters, and it is encoded URL-safe without padding or line breaks,
     * as in JWTs.
     */
    private fun jwt(payload: String) = "h." +
        Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) + ".s"

    @Test fun perfilDoToken() {
        assertEquals(
            PerfilSessaoUi("Ana", "ana@x.com", "http://f/a.png"),
            extrairPerfilVisualDoJwt(jwt("""{"email":"ana@x.com","user_metadata":{"name":"Ana","picture":"http://f/a.png"}}"""))
        )
        // full_name wins over name, a missing email becomes "", and an empty avatar_url becomes
        // null.
        assertEquals(
            PerfilSessaoUi("Bia", "", null),
            extrairPerfilVisualDoJwt(jwt("""{"user_metadata":{"full_name":"Bia","name":"B","avatar_url":""}}"""))
        )
        // A string with no dots yields the default profile.
        assertEquals(PerfilSessaoUi(), extrairPerfilVisualDoJwt("sem-pontos"))
    }
}
