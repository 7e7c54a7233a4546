/*
 * Keeps the signed-in reader's state in a DataStore and turns server calls for login, logout,
 * registration, password changes, account deletion and installation lists into updates of that
 * state and into listener calls. login, updateAccount, refreshSession and verifyEmail write the
 * stored state first and only then call the matching method on each registered AccountListener.
 * The private Flow wrappers map every stored state to one value each: the validity flag, the whole
 * reader, a stored error code wrapped as an ApiError, or the login. At construction the instance
 * registers for three API error codes and for document sync changes, and both paths can end in
 * performReaderDataUpdate, which writes and calls onSyncChanged only when the validity flag flips.
 */
package app.annotations.data

import android.content.Context
import androidx.datastore.core.DataStore
import app.annotation.Installation
import app.annotations.domain.AccountRepository
import app.annotations.domain.CredentialStore
import app.annotations.domain.DocumentsRepository
import app.api.ApplicationError
import api.auth.AuthApi
import api.auth.ReaderApi
import app.listener.ApiErrorDispatcher
import app.remote.dto.AccountPageRequestDTO
import app.remote.dto.ChangePasswordRequestDTO
import app.remote.dto.ForgotPasswordRequestDTO
import app.remote.dto.InstallationsResponseDTO
import app.remote.dto.LoginRequestDTO
import app.remote.dto.RegistrationRequestDTO
import app.settings.ReaderAccountState
import app.settings.ReaderData
import app.weka.WekaApi
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import result2.Result
import result2.map
import result2.toUnitResult

/**
 * Concrete [AccountRepository] managing the reader account.
 *
 * Persists the reader state (login, displayed name, social network id, validity flag and error code)
 * in a [DataStore] of [ReaderAccountState] and notifies the registered listeners about login,
 * logout, account deletion and validity changes.
 *
 * API errors with one of the codes `reader.is.missing.in.installation`, `reader.is.blocked` or
 * `reader.is.deleted` mark the stored reader as invalid and record the error code.
 */
class AccountRepositoryImpl internal constructor(
    private val appContext: Context,
    private val wekaApi: AuthApi,
    private val readerApi: ReaderApi,
    private val readerAccountStateStore: DataStore<ReaderAccountState>,
    database: AppDatabase,
    private val apiTokensRepository: CredentialStore,
    documentRepository: DocumentsRepository,
    apiErrorListenerCollector: ApiErrorDispatcher,
    appCoroutineScope: CoroutineScope,
) : AccountRepository {

    /**
     * Listener for API errors whose codes invalidate the reader session.
     *
     * Launches a job on [appCoroutineScope] that marks the stored reader as invalid
     * and stores the error code.
     */
    private inner class GlobalApiErrorListener(
        private val appCoroutineScope: CoroutineScope,
        vararg code: String,
    ) : ApiErrorDispatcher.CodeFilteredListener(*code) {
        /**
         * This override is not suspending, but the DataStore read and write are, so the work runs
         * in a new coroutine and this call returns before the state changes.
         */
        override fun onApiError(error: ApplicationError.ApiError) {
            appCoroutineScope.launch(Dispatchers.Default) {
                // With no reader stored this does nothing; if the reader is already invalid with
                // the same code, the copy equals the stored data and no write or notification
                // follows.
                performReaderDataUpdate { readerData ->
                    readerData.copy(
                        isValid = false,
                        error = error.code
                    )
                }
            }
        }
    }

    /**
     * Handler called after the library data was fetched.
     *
     * If [isEnabled] is set while sync is not enabled, the reader is logged out and `true` is returned
     * on success. Otherwise, if [isEnabled] is not set, a valid reader is marked as invalid, keeping an
     * already stored error code or using `reader.is.missing.in.installation`.
     */
    private inner class DocumentCompletionHandler : DocumentsRepository.DocumentSyncListener {
        /**
         * Worked cases: with isEnabled true and no valid stored reader, the reader is logged out
         * through refreshSession and true is returned on success. With isEnabled false and a valid
         * reader, the reader becomes invalid. Every other case returns false.
         */
        override suspend fun onSyncChanged(isEnabled: Boolean): Boolean {
            // observeSyncEnabled emits false when no reader is stored, so a missing reader counts
            // the same as an invalid one here.
            val syncEnabled = observeSyncEnabled().first()
            if (isEnabled && syncEnabled.not()) {
                if (refreshSession() is Result.Success) {
                    return true
                }
            }
            // This is also reached when refreshSession fails; with isEnabled true the transform
            // returns the data unchanged, so nothing is written.
            performReaderDataUpdate { readerData ->
                if (isEnabled.not() && readerData.isValid) {
                    readerData.copy(
                        isValid = false,
                        error = readerData.error ?: "reader.is.missing.in.installation"
                    )
                } else readerData
            }
            return false
        }
    }

    /**
     * The three codes go to the code-filtered base class, and the same codes can be written into
     * ReaderData.error by the listener.
     */
    private val globalApiErrorListener = GlobalApiErrorListener(
        appCoroutineScope,
        "reader.is.missing.in.installation",
        "reader.is.blocked",
        "reader.is.deleted",
    )

    private val documentOperationsCompletionHandler = DocumentCompletionHandler()

    /**
     * These wrappers hold no state of their own; each collector that subscribes collects the
     * DataStore data again.
     */
    private val readerDataFlow = ReaderDataFlow(readerAccountStateStore.data)
    private val readerAlertFlow = ReaderAlertFlow(readerAccountStateStore.data)

    private val socialNetworksDao = database.socialNetworksDao()

    /**
     * Listeners are called in the order they were added, and adding one twice makes it run twice.
     */
    private val errorHandlers = mutableListOf<AccountRepository.AccountListener>()

    /**
     * Registers this instance with both sources as soon as it is built, so their events can reach
     * the methods below before any login.
     */
    init {
        apiErrorListenerCollector.addListener(globalApiErrorListener)
        documentRepository.addSyncListener(documentOperationsCompletionHandler)
    }

    override fun observeSyncEnabled(): Flow<Boolean> = ReaderValidFlow(readerAccountStateStore.data)

    override fun observeAccount(): Flow<ApplicationError.ApiError?> = readerAlertFlow

    override fun observeProfile(): Flow<ReaderData?> = readerDataFlow

    override fun observeToken(): Flow<String?> = ReaderNameFlow(readerAccountStateStore.data)

    override fun addListener(listener: AccountRepository.AccountListener) {
        errorHandlers.add(listener)
    }

    override suspend fun login(
        login: String,
        displayName: String?,
        password: String?,
        socialNetworkId: Long?
    ): Result<Unit> {
        // When the server rejects the login, the method returns before touching the stored state
        // or calling any listener.
        val result = readerApi.login(
            LoginRequestDTO(
                login,
                password,
                socialNetworkId
            )
        )
        if (result is Result.Error)
            return result.toUnitResult()


        // The whole state is replaced, not merged; displayedName falls back to the login, and
        // fields not passed here take the ReaderAccountState and ReaderData defaults.
        readerAccountStateStore.updateData {
            ReaderAccountState(
                ReaderData(
                    login = login,
                    displayedName = displayName ?: login,
                    socNetId = socialNetworkId
                )
            )
        }
        errorHandlers.forEach { handler ->
            handler.onLogin()
        }
        // The stored reader and the onLogin calls already happened, so a failure to load
        // installations is returned while the reader stays logged in locally.
        return loadInstallations(login, password, socialNetworkId).toUnitResult()
    }

    /**
     * Calls the server logout; only on success is the state reset to a default ReaderAccountState,
     * WekaApi.refreshToLinks run and onLogout sent, and on failure the stored reader stays as it
     * was.
     */
    override suspend fun refreshSession(): Result<Unit> {
        val result = readerApi.logout().toUnitResult()
        if (result is Result.Success) {
            readerAccountStateStore.updateData { ReaderAccountState() }
            WekaApi.refreshToLinks()
            errorHandlers.forEach { handler ->
                handler.onLogout()
            }
        }
        return result
    }

    override suspend fun register(
        login: String,
        password: String?,
        socialNetworkId: Long?,
        language: String
    ): Result<Unit> {
        return readerApi.register(
            RegistrationRequestDTO(
                login,
                password,
                socialNetworkId,
                language
            )
        ).toUnitResult()
    }

    /**
     * No server call is made; the access token is saved before the reader is stored, and socNetId
     * is left at its default because none is passed.
     */
    override suspend fun updateAccount(
        login: String,
        password: String,
        accessToken: String
    ) {
        apiTokensRepository.saveAccessToken(accessToken)
        readerAccountStateStore.updateData {
            ReaderAccountState(
                ReaderData(
                    login = login,
                    displayedName = login
                )
            )
        }
        errorHandlers.forEach { handler ->
            handler.onLogin()
        }
    }

    /**
     * Sends a forgot-password request with the language as its localization; no local state
     * changes.
     */
    override suspend fun changePin(email: String, language: String): Result<Unit> {
        val dto = ForgotPasswordRequestDTO(
            email = email,
            localization = language
        )
        return readerApi.forgotPassword(dto).toUnitResult()
    }

    override suspend fun resetPassword(oldPassword: String, newPassword: String): Result<Unit> {
        // The login comes from the stored reader, and an empty string is sent when none is stored.
        val login = observeToken().first() ?: ""
        val dto = ChangePasswordRequestDTO(
            login,
            oldPassword,
            newPassword
        )
        return readerApi.changePassword(dto).toUnitResult()
    }

    override suspend fun deleteInstallation(
        id: Long,
        login: String,
        password: String?,
        socialNetworkId: Long?
    ): Result<Unit> {
        // The credentials travel with the delete request, unlike unlinkDevice, which sends only
        // the id.
        val dto = LoginRequestDTO(login, password, socialNetworkId)
        return readerApi.deleteReaderInstallation(id, dto).toUnitResult()
    }

    /**
     * Deletes the account on the server using the stored login and socNetId together with the
     * given password.
     */
    override suspend fun verifyEmail(password: String?): Result<Unit> {
        val reader = observeProfile().first()
        val result = readerApi.deleteAccount(
            LoginRequestDTO(
                reader?.login ?: "",
                password,
                reader?.socNetId
            )
        )
        val unitResult = result.toUnitResult()
        if (unitResult is Result.Success) {
            // Only readerData is cleared; the copy keeps every other field of the stored state,
            // whereas refreshSession replaces the whole state.
            readerAccountStateStore.updateData { account ->
                account.copy(readerData = null)
            }
            errorHandlers.forEach { handler ->
                handler.onDeleteAccount()
            }
        }
        return unitResult
    }

    override suspend fun loadInstallations(
        login: String,
        password: String?,
        socialNetworkId: Long?
    ): Result<List<Installation>> {
        // The returned list is sorted by InstallationDateComparator through mapInstallations.
        return readerApi.getReaderInstallations(LoginRequestDTO(login, password, socialNetworkId))
            .map { it.mapInstallations }
    }

    /**
     * Uses the same installations endpoint as loadInstallations but sends no credentials.
     */
    override suspend fun loadPurchases(): Result<List<Installation>> {
        return readerApi.getReaderInstallations()
            .map { it.mapInstallations }
    }

    override suspend fun getAuthToken(): Result<String> {
        // A null link in a successful response becomes "about:blank"; errors pass through
        // unchanged.
        val token = wekaApi.login("lookup://" + appContext.packageName)
        return token.map { it.link ?: "about:blank" }
    }

    override suspend fun getLoginUrl(language: String): Result<String> {
        val data = readerAccountStateStore.data.first().readerData
        // The social network name is looked up only when a socNetId is stored, taking the first
        // value the DAO flow emits.
        val network = data?.socNetId?.let {
            socialNetworksDao.observeById(it).first()
        }
        return readerApi.getAccountPageUrl(
            AccountPageRequestDTO(
                login = data?.login ?: "",
                username = data?.displayedName ?: "",
                socnet = network?.name,
                localization = language
            )
        ).map { page -> page.url }
    }

    /**
     * Removes an installation by id alone, with no credentials in the request.
     */
    override suspend fun unlinkDevice(id: Long): Result<Unit> {
        return readerApi.deleteReaderInstallation(id).toUnitResult()
    }

    /**
     * Modifies the current stored reader state.
     *
     * This method performs a "read-modify-write" operation on the [DataStore].
     * If the update changes the [ReaderData.isValid] flag, it notifies listeners via onSyncChanged.
     */
    private suspend fun performReaderDataUpdate(transform: (ReaderData) -> ReaderData) {
        // Reading the current snapshot first lets the transform be compared against it before
        // anything is written.
        val readerData = readerAccountStateStore.data.first().readerData ?: return
        val updatedData = transform(readerData)
        // For example, onSyncChanged(true) with a valid reader returns the same data, so this
        // exits without a write or a notification.
        if (readerData == updatedData) {
            return
        }
        readerAccountStateStore.updateData {
            ReaderAccountState(updatedData)
        }
        // Fires only on a flip: a valid reader set to invalid notifies with false, while a change
        // of error code alone notifies no one.
        if (readerData.isValid xor updatedData.isValid)
            errorHandlers.forEach { handler ->
                handler.onSyncChanged(updatedData.isValid)
            }
    }

    /** Converts server DTOs to domain models, sorted by date (newest first). */
    private val InstallationsResponseDTO.mapInstallations: List<Installation>
        get() = installations.map {
            Installation(
                installationId = it.installationId,
                creationTimestamp = it.creationTimestamp,
                platform = it.platform.toPlatform(),
                isSame = it.same,
                name = it.name,
                type = it.type,
                os = it.os
            )
        }.sortedWith(InstallationDateComparator()).toList()

    private inner class ReaderValidFlow(
        private val source: Flow<ReaderAccountState>
    ) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Each state emitted by the source maps directly to one Boolean; equal values are not
            // filtered out.
            source.collect(ReaderValidCollector(collector))
        }
    }

    private inner class ReaderValidCollector(private val collector: FlowCollector<Boolean>) :
        FlowCollector<ReaderAccountState> {
        override suspend fun emit(value: ReaderAccountState) {
            val reader = value.readerData
            // No stored reader is reported as false.
            collector.emit(reader != null && reader.isValid)
        }
    }

    private inner class ReaderDataFlow(
        private val source: Flow<ReaderAccountState>
    ) : Flow<ReaderData?> {
        override suspend fun collect(collector: FlowCollector<ReaderData?>) {
            source.collect(ReaderDataCollector(collector))
        }
    }

    private inner class ReaderDataCollector(private val collector: FlowCollector<ReaderData?>) :
        FlowCollector<ReaderAccountState> {
        override suspend fun emit(value: ReaderAccountState) {
            collector.emit(
                value.readerData
            )
        }
    }

    private inner class ReaderAlertFlow(
        private val source: Flow<ReaderAccountState>
    ) : Flow<ApplicationError.ApiError?> {
        override suspend fun collect(collector: FlowCollector<ApplicationError.ApiError?>) {
            source.collect(ReaderAlertCollector(collector))
        }
    }

    private inner class ReaderAlertCollector(private val collector: FlowCollector<ApplicationError.ApiError?>) :
        FlowCollector<ReaderAccountState> {
        override suspend fun emit(value: ReaderAccountState) {
            // Emits null when no reader is stored or it has no error, otherwise an ApiError built
            // from the stored code with null as the second argument.
            collector.emit(
                value.readerData?.error?.let { ApplicationError.ApiError(it, null) }
            )
        }
    }

    private inner class ReaderNameFlow(
        private val source: Flow<ReaderAccountState>
    ) : Flow<String?> {
        override suspend fun collect(collector: FlowCollector<String?>) {
            source.collect(ReaderNameCollector(collector))
        }
    }

    private inner class ReaderNameCollector(private val collector: FlowCollector<String?>) :
        FlowCollector<ReaderAccountState> {
        override suspend fun emit(value: ReaderAccountState) {
            // Emits the stored login, or null when no reader is stored; observeToken and
            // resetPassword both rely on this value.
            collector.emit(
                value.readerData?.login
            )
        }
    }

    private inner class InstallationDateComparator : Comparator<Installation> {
        override fun compare(o1: Installation?, o2: Installation?): Int {
            // Arguments are swapped, so for timestamps 200 and 100 the 200 entry sorts first.
            return compareValues(o2?.creationTimestamp, o1?.creationTimestamp)
        }
    }
}
