package app.annotations.domain

import app.annotation.Installation
import app.api.ApplicationError
import app.settings.ReaderData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import result2.Result

interface AccountRepository {
    fun observeToken(): Flow<String?>
    val accountState: Flow<ApplicationError.ApiError?>
    val accountData: Flow<ReaderData?>
    suspend fun updateAccount(login: String, email: String, password: String)
    suspend fun getAuthToken(): Result<String?>
    suspend fun refreshAuthToken(): Result<Unit>
    suspend fun refreshAccountData(): Result<List<Installation>>
    val syncEnabled: Flow<Boolean>
    /**
     * Password and pin both default to null, so a caller supplies whichever credential the account
     * uses; the interface itself does not require either.
     */
    suspend fun loadInstallations(
        login: String,
        password: String? = null,
        pin: Long? = null
    ): Result<List<Installation>>

    suspend fun deleteInstallation(
        id: Long,
        login: String,
        password: String? = null,
        pin: Long? = null
    ): Result<Unit>

    suspend fun unlinkInstallation(id: Long): Result<Unit>
    suspend fun login(
        login: String,
        email: String? = null,
        password: String? = null,
        pin: Long? = null
    ): Result<Unit>

    suspend fun register(
        login: String,
        password: String? = null,
        pin: Long? = null,
        email: String
    ): Result<Unit>

    suspend fun verifyEmail(token: String): Result<Unit>
    suspend fun resetAccount(login: String, email: String): Result<Unit>
    suspend fun changePassword(login: String, password: String): Result<Unit>
    suspend fun getOauthUrl(provider: String): Result<String?>

    fun addChangeListener(listener: AccountListener)
    /**
     * Only onAccountDataChanged has no default body, so every listener must handle it while the
     * other callbacks are optional.
     */
    interface AccountListener {
        suspend fun onAccountDeleted() {}
        suspend fun onSyncEnabledChange(enabled: Boolean) {}
        suspend fun onLicensesChanged() {}
        suspend fun onAccountDataChanged()
    }

    /**
     * Derived from the token stream, so a user counts as logged in exactly while a non-null token
     * is present; clearing the token flips this to false without a separate logout flag.
     */
    val loggedIn: Flow<Boolean> get() = observeToken().map { it != null }
}
