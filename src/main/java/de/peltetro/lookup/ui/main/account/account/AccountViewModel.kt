/*
 * Backs an account screen with a Compose-observed AccountState that every update replaces with a
 * copy of the current value, plus two eagerly started flows built from the repository's profile
 * stream. Public actions change that state, and all but two launch a coroutine in viewModelScope,
 * call a repository method and write either a result event or an ErrorEvent. The UI is expected to
 * call eventCompleted once it has handled an event, which sets the event back to null.
 * Installations are fetched only for a valid profile, with a loading flag held for the length of
 * the request.
 */
package de.peltetro.lookup.ui.main.account.account

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotation.Installation
import app.annotations.data.Edition
import app.annotations.domain.AccountRepository
import app.annotations.domain.ReadingRepository
import app.annotations.domain.ReferenceRepository
import account.ui.AccountData
import account.ui.AccountState
import de.peltetro.lookup.AvailabilityConstants
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.getAppLanguage
import result2.Result
import result2.toUnitResult
import result2.onError
import result2.onResult
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Locale

class AccountViewModel(
    private val accountRepository: AccountRepository,
    private val categoriesRepository: ReadingRepository,
    socialNetworksRepository: ReferenceRepository
) : ViewModel() {

    /**
     * Compose reads through state observe this holder, so each updateState swap can trigger
     * recomposition; copies start from the current value, so fields not named keep their values.
     */
    private val stateHolder = mutableStateOf(AccountState())
    val state: AccountState
        get() = stateHolder.value

    /**
     * Null profiles are filtered out, so after the profile becomes null this keeps its last value
     * instead of resetting; AccountData("", null) shows only until both sources have emitted.
     */
    val accountData = combine(
        accountRepository.observeProfile().filterNotNull(),
        socialNetworksRepository.observeCategories()
    ) { profile, list ->
        val displayName = profile.displayedName
        // socNet is null when no entry in the list has the profile's socNetId.
        val socNet = list.find { it.id == profile.socNetId }
        AccountData(displayName, socNet)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, AccountData("", null))

    /**
     * A null profile maps to false; the initial value is true until the profile is read.
     */
    val loggedIn = accountRepository.observeProfile().map { it?.isValid ?: false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    private fun updateState(newState: AccountState) {
        stateHolder.value = newState
    }

    // Reloads the installations, showing the loading flag while the request runs.
    private suspend fun syncLoadInstallations(): Result<Unit> {
        // The flag is set before the request and cleared in also after it on success and failure
        // alike; installations change only on success, and state is reread at each step so that
        // change is kept.
        updateState(state.copy(isInstallationsLoading = true))
        val result = accountRepository.loadPurchases()
        result.onResult { installations -> updateState(state.copy(installations = installations)) }
        return result.toUnitResult().also {
            updateState(state.copy(isInstallationsLoading = false))
        }
    }

    private fun loadInstallations() {
        viewModelScope.launch {
            // first() takes the profile once; a null or invalid profile ends the coroutine without
            // any event.
            val profile = accountRepository.observeProfile().first()
            if (profile?.isValid != true) return@launch
            syncLoadInstallations().onError { error ->
                updateState(state.copy(event = AccountEvent.ErrorEvent(error)))
            }
        }
    }

    fun deleteAccount(email: String?) {
        viewModelScope.launch {
            updateState(state.copy(isDeleteAccountInProgress = true))
            // Both branches clear isDeleteAccountInProgress; clearSessions runs only after a
            // successful verifyEmail result.
            accountRepository.verifyEmail(email).onResult {
                categoriesRepository.clearSessions()
                updateState(
                    state.copy(event = AccountEvent.NoticeEvent, isDeleteAccountInProgress = false)
                )
            }.onError { error ->
                updateState(
                    state.copy(
                        event = AccountEvent.ErrorEvent(error),
                        isDeleteAccountInProgress = false
                    )
                )
            }
        }
    }

    fun deleteInstallation(installation: Installation) {
        viewModelScope.launch {
            // A successful unlink is followed by a reload so the list drops the removed
            // installation; a failure in either step becomes an ErrorEvent.
            accountRepository.unlinkDevice(installation.installationId).onResult {
                syncLoadInstallations().onError { error ->
                    updateState(state.copy(event = AccountEvent.ErrorEvent(error)))
                }
            }.onError { error ->
                updateState(state.copy(event = AccountEvent.ErrorEvent(error)))
            }
        }
    }

    fun eventCompleted() {
        updateState(state.copy(event = null))
    }

    fun initAccountValidationCheck() {
        viewModelScope.launch {
            // A null profile does nothing; RetryEvent is passed as the first positional parameter
            // of copy.
            accountRepository.observeProfile().first()?.run {
                when {
                    !this.isValid -> {
                        updateState(state.copy(AccountEvent.RetryEvent))
                    }

                    // This branch is reached only for a valid profile, and loadInstallations
                    // checks validity again in its own coroutine.
                    AvailabilityConstants.EDITION == Edition.NONE -> {
                        loadInstallations()
                    }

                    else -> return@launch
                }
            }
        }
    }

    fun initiateReaderDeletion() {
        updateState(state.copy(AccountEvent.DismissEvent))
    }

    fun logout() {
        viewModelScope.launch {
            updateState(state.copy(isLogoutInProgress = true))
            // On success sessions are cleared before RefreshEvent is published, and both branches
            // reset isLogoutInProgress.
            accountRepository.refreshSession().onResult {
                categoriesRepository.clearSessions()
                updateState(state.copy(event = AccountEvent.RefreshEvent, isLogoutInProgress = false))
            }.onError { error ->
                updateState(state.copy(event = AccountEvent.ErrorEvent(error), isLogoutInProgress = false))
            }
        }
    }

    fun showAccountManagementPage() {
        viewModelScope.launch {
            // The app language code is uppercased with the default locale, e.g. "de" becomes "DE",
            // before being passed to getLoginUrl.
            val language = LookUpApplication.instance.getAppLanguage().languageCode.uppercase(Locale.getDefault())
            accountRepository.getLoginUrl(language).onResult { url ->
                updateState(state.copy(event = AccountEvent.OpenUrlEvent(url)))
            }.onError { error ->
                updateState(state.copy(event = AccountEvent.ErrorEvent(error)))
            }
        }
    }
}
