package app.annotations.domain

import app.annotation.Installation
import app.api.ApplicationError
import app.settings.ReaderData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import result2.Result

interface AccountRepository {
    fun observeToken(): Flow<String?>
    fun observeAccount(): Flow<ApplicationError.ApiError?>
    fun observeProfile(): Flow<ReaderData?>
    /** Stores the reader and the access token returned by the edition web login. */
    suspend fun updateAccount(login: String, password: String, accessToken: String)
    /** URL of the edition web login page. */
    suspend fun getAuthToken(): Result<String>
    /** Logs the reader out. */
    suspend fun refreshSession(): Result<Unit>
    /** Installations of the logged-in reader. */
    suspend fun loadPurchases(): Result<List<Installation>>
    fun observeSyncEnabled(): Flow<Boolean>
    /**
     * Password and social network id both default to null, so a caller supplies whichever
     * credential the account uses; the interface itself does not require either.
     */
    suspend fun loadInstallations(
        login: String,
        password: String? = null,
        socialNetworkId: Long? = null
    ): Result<List<Installation>>

    suspend fun deleteInstallation(
        id: Long,
        login: String,
        password: String? = null,
        socialNetworkId: Long? = null
    ): Result<Unit>

    /** Removes an installation of the logged-in reader. */
    suspend fun unlinkDevice(id: Long): Result<Unit>
    suspend fun login(
        login: String,
        displayName: String? = null,
        password: String? = null,
        socialNetworkId: Long? = null
    ): Result<Unit>

    suspend fun register(
        login: String,
        password: String? = null,
        socialNetworkId: Long? = null,
        language: String
    ): Result<Unit>

    /** Deletes the reader account; social accounts give no password. */
    suspend fun verifyEmail(password: String?): Result<Unit>
    /** Forgot password: the server mails a reset to [email]. */
    suspend fun changePin(email: String, language: String): Result<Unit>
    /** Changes the logged-in reader's password. */
    suspend fun resetPassword(oldPassword: String, newPassword: String): Result<Unit>
    /** URL of the account management page. */
    suspend fun getLoginUrl(language: String): Result<String>

    fun addListener(listener: AccountListener)
    /**
     * Every callback has an empty default body, so a listener handles only the events it needs.
     */
    interface AccountListener {
        suspend fun onLogin() {}
        suspend fun onLogout() {}
        suspend fun onDeleteAccount() {}
        suspend fun onSyncChanged(synced: Boolean) {}
    }

    /**
     * Derived from the token stream, so a user counts as logged in exactly while a non-null token
     * is present; clearing the token flips this to false without a separate logout flag.
     */
    fun observeLoggedIn(): Flow<Boolean> = observeToken().map { it != null }
}
