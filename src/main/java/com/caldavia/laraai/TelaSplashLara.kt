/*
 * Decides at startup whether a stored session can be used, reporting the result through one
 * callback while showing the logo and app name. No token reports false with no token. A successful
 * SessionManager.initialize() reports true with the Supabase client's current access token. A
 * failed restore reports false.
 */
package com.caldavia.laraai

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldavia.laraai.network.supabaseCliente
import com.caldavia.laraai.security.SessionManager
import io.github.jan.supabase.gotrue.auth

/** Restores the stored session behind the logo; a null token goes straight to login. */
@Composable
fun TelaSplashLara(token: String?, onSplashVerificado: (Boolean, String?) -> Unit) {
    // The effect is keyed on token, so it reruns only when the caller passes a different token,
    // not on every recomposition.
    LaunchedEffect(token) {
        if (token == null) {
            onSplashVerificado(false, null)
        } else if (SessionManager.initialize()) {
            // The reported token is whatever the client holds after the restore, which may differ
            // from the stored one passed in and can be null.
            onSplashVerificado(true, supabaseCliente.auth.currentAccessTokenOrNull())
        } else {
            onSplashVerificado(false, null)
        }
    }
    Surface(Modifier.fillMaxSize()) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(painterResource(R.drawable.lara_logo_oficial_app), null, Modifier.size(96.dp))
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        }
    }
}
