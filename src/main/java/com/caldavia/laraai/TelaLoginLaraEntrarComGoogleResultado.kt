/*
 * Signs in with Google through Android's Credential Manager, then exchanges the Google ID token
 * for a Supabase session and returns that session's access token. The steps run in a fixed order:
 * build the request, fetch a credential, check its type, extract the token, then sign in to
 * Supabase. Any failure along the way reaches the suspending caller as an exception.
 */
package com.caldavia.laraai

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.caldavia.laraai.network.supabaseCliente
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.Google
import io.github.jan.supabase.gotrue.providers.builtin.IDToken

internal class TelaLoginLaraEntrarComGoogleResultado(
    private val credentialManager: CredentialManager,
    private val context: Context
) {
    suspend operator fun invoke(): String {
        // Any Google account on the device may be offered, not only ones already authorized for
        // this app. The server client ID sets which backend client the issued ID token is meant
        // for.
        val googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(BuildConfig.GOOGLE_WEB_CLIENT_ID)
            .setAutoSelectEnabled(true)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()
        val credential = credentialManager.getCredential(context, request).credential
        // Any other kind of credential is rejected before parsing.
        if (credential !is CustomCredential ||
            credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            throw IllegalArgumentException("Credencial Google não suportada")
        }
        val tokenGoogle = GoogleIdTokenCredential.createFrom(credential.data).idToken
        // Exchange the Google ID token for a Supabase session
        supabaseCliente.auth.signInWith(IDToken) {
            this.idToken = tokenGoogle
            provider = Google
        }
        return supabaseCliente.auth.currentAccessTokenOrNull()
            ?: error("Supabase não retornou uma sessão autenticada")
    }
}
