// Stand-in for the social sign-in providers (Google, Apple, Facebook, Microsoft and the partner
// logins): their SDKs and servers can't run here. Every sign-in ends as cancelled by the user,
// so the app's own handling of a cancelled sign-in runs; no login or token is ever produced.
package reader.auth

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import app.annotation.SocialNetwork
import app.api.ApplicationError
import result2.Result

class ReaderAuthManager {

    /** What a provider's sign-in gives: a login it vouches for, or tokens to look one up with. */
    sealed class AuthResult {
        data class Login(val login: String, val displayName: String?) : AuthResult()
        data class Tokens(val accessToken: String, val identityToken: String?) : AuthResult()
    }

    suspend fun signIn(
        network: SocialNetwork,
        context: Context,
        launcher: ActivityResultLauncher<Intent>,
    ): Result<AuthResult> = Result.Error(ApplicationError.OAuthCancelled)

    /** The Google sign-in activity's answer; no sign-in is ever started here. */
    fun onGoogleSignInResult(result: ActivityResult) {}
}
