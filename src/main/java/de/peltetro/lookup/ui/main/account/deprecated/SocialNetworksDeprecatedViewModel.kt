/*
 * Holds the deprecated-network screen's state in a Compose mutable state that the screen reads
 * through getState. Every change replaces the whole state with a modified copy. On creation, the
 * view model matches the profile's network id against the category list to fill socialNetwork.
 * showAccountManagement requests a login URL for the app language and stores either an OpenUrl or
 * a ShowError event. The screen acts on that event and then removes it with clearStatusMessage.
 */
package de.peltetro.lookup.ui.main.account.deprecated

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.getAppLanguage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import socialnetwork.deprecated.login.SocialNetworksDeprecatedState
import app.annotations.domain.AccountRepository
import app.annotations.domain.ReferenceRepository
import result2.Result
import java.util.Locale

class SocialNetworksDeprecatedViewModel(
    private val accountRepository: AccountRepository,
    private val socialNetworksRepository: ReferenceRepository
) : ViewModel() {

    private val state = mutableStateOf(SocialNetworksDeprecatedState())
    fun getState() = state.value
    private fun setState(e: SocialNetworksDeprecatedState) {
        state.value = e
    }

    init {
        viewModelScope.launch {
            // first() takes only the current list and profile, so later changes to either do not
            // update socialNetwork.
            val networks = socialNetworksRepository.observeCategories().first()
            // Pick the network the current profile is linked to, if any
            accountRepository.observeProfile().first()?.let { profile->
                networks.firstOrNull { it.id == profile.socNetId }
            }.let {
                setState(getState().copy(socialNetwork = it))
            }
        }
    }

    fun clearStatusMessage() {
        setState(getState().copy(event = null))
    }

    fun showAccountManagement() {
        viewModelScope.launch {
            setState(getState().copy(accountPageInProgress = true))
            // The app language code is uppercased, so "de" becomes "DE", before it is passed to
            // getLoginUrl.
            LookUpApplication.instance
                .getAppLanguage()
                .languageCode
                .uppercase(Locale.getDefault())
                .let {
                    accountRepository.getLoginUrl(it)
                }.let { result->
                    if (result is Result.Success)
                        // Each outcome clears accountPageInProgress in the same copy that sets its
                        // event, so the button re-enables as the URL opens or the error dialog
                        // appears.
                        setState(getState().copy(
                            accountPageInProgress = false,
                            event = SocialNetworksDeprecatedEvent.OpenUrl(result.value)
                        ))
                    if (result is Result.Error)
                        setState(getState().copy(
                            accountPageInProgress = false,
                            event = SocialNetworksDeprecatedEvent.ShowError(result.error)
                        ))
                }
        }
    }
}
