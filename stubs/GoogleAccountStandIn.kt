// Stands in for the Google account on the device: the androidx.credentials provider answering GetGoogleIdOption.
package com.caldavia.laraai.stubs

import android.content.Context
import android.net.Uri
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.CredentialProviderFactory
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Shadow of the factory CredentialManager asks for a provider: it always gets this account's provider. */
@Implements(CredentialProviderFactory::class)
class GoogleAccountStandIn {
    data class Account(val email: String, val name: String, val picture: String? = null)

    /**
     * Ignores shouldFallbackToPreU and always returns Provider, whereas the library picks the
     * platform or the Play services provider depending on the Android version.
     */
    @Implementation
    fun getBestAvailableProvider(shouldFallbackToPreU: Boolean): CredentialProvider = Provider

    private object Provider : CredentialProvider {
        override fun isAvailableOnDevice() = true

        override fun onGetCredential(
            context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
            executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
        ) {
            val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
            val conta = account
            if (option == null || conta == null) {
                executor.execute { callback.onError(NoCredentialException("Nenhuma conta Google disponível.")) }
                return
            }
            val agora = System.currentTimeMillis() / 1000
            val idToken = StandInJwt.sign(mapOf(
                "iss" to "google-stand-in", "sub" to (conta.email.lowercase().hashCode().toLong() and 0xffffffffL).toString(),
                "email" to conta.email, "name" to conta.name, "picture" to conta.picture,
                "aud" to option.serverClientId, "nonce" to option.nonce, "iat" to agora, "exp" to agora + 3600
            ))
            val dados = GoogleIdTokenCredential.Builder().setId(conta.email).setIdToken(idToken)
                .setDisplayName(conta.name).setProfilePictureUri(conta.picture?.let(Uri::parse)).build().data
            val credencial = CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, dados)
            // Answers at once, with no account picker, and never checks cancellationSignal.
            executor.execute { callback.onResult(GetCredentialResponse(credencial)) }
        }

        override fun onCreateCredential(
            context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
            executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
        ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

        override fun onClearCredential(
            request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
            executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>
        ) = executor.execute { callback.onResult(null) }
    }

    companion object {
        /** The account signed in on the device; null: no Google account (the request fails). */
        @Volatile var account: Account? = null
    }
}
