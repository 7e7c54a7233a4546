/*
 * Drives the login screen on top of BaseLoginViewModel by turning login failures into UI events
 * and offering a register-then-login flow and an account-page link. Each coroutine method sets a
 * progress flag in the shared state, calls AccountRepository, then posts a LoginEvent or passes
 * the error to handleError. Every update copies the current state, so fields that are not named
 * keep their values.
 */
package de.peltetro.lookup.ui.main.account.login

import account.login.base.BaseLoginViewModel
import account.login.base.LoginEvent
import androidx.lifecycle.viewModelScope
import app.annotation.SocialNetwork
import app.annotations.domain.AccountRepository
import app.annotations.domain.InstallationRepository
import app.annotations.domain.ReferenceRepository
import app.api.ApplicationError
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.getAppLanguage
import kotlinx.coroutines.launch
import result2.Result
import java.util.Locale

class LoginViewModel(
    private val accountRepository: AccountRepository,
    private val activationCodesRepository: InstallationRepository,
    socialNetworksRepository: ReferenceRepository
) : BaseLoginViewModel(accountRepository, socialNetworksRepository) {
    /**
     * Returns true for any network, including null, so nothing here refuses an installation.
     */
    override suspend fun isInstallationAllowed(network: SocialNetwork?): Boolean {
        return true
    }

    override fun onLoginError(
        error: ApplicationError, login: String, network: SocialNetwork, displayName: String?
    ) {
        // A cancelled OAuth flow is dropped silently, with no event and no error shown.
        if (error == ApplicationError.OAuthCancelled) {
            return
        } else if (error is ApplicationError.ApiError && error.code == "reader.login.failed") {
            // the social account has no reader account yet
            setUiState(state.copy(loginEvent = LoginEvent.SocialAccountNotExist(network, login, displayName)))
        } else {
            // Any other error goes to the base handler along with the login and network id.
            handleError(error, login, socialNetworkId = network.id)
        }
    }

    fun registerAndLogin(network: SocialNetwork, login: String, displayName: String?) {
        viewModelScope.launch {
            setUiState(state.copy(isLoginInProgress = true))
            // The app language code is upper-cased with the default locale, so "de" becomes "DE"
            // before it is sent to register.
            val language =
                LookUpApplication.getInstance().getAppLanguage().languageCode.uppercase(Locale.getDefault())
            var result: Result<Unit>
            // Login runs only if registration succeeded, so result ends up holding whichever step
            // failed, or the login result if both ran.
            result = accountRepository.register(
                login = login, socialNetworkId = network.id, language = language
            )
            if (result is Result.Success) {
                result = accountRepository.login(
                    login = login, displayName = displayName, socialNetworkId = network.id
                )
            }
            // On success the event is set to NoOpEvent instead of a navigation or error event.
            if (result is Result.Success) {
                setUiState(
                    state.copy(
                        loginEvent = LoginEvent.NoOpEvent
                    )
                )
            }
            if (result is Result.Error) {
                handleError(result.error, login = login, socialNetworkId = network.id)
            }
            // This runs after both outcomes, so the progress flag is cleared whether the flow
            // succeeded or failed.
            setUiState(state.copy(isLoginInProgress = false))
        }
    }

    fun showAccountManagementPage() {
        viewModelScope.launch {
            val language =
                LookUpApplication.getInstance().getAppLanguage().languageCode.uppercase(Locale.getDefault())
            // The flag is set only after the language is computed; both result branches below
            // clear it in the same copy that posts the event.
            setUiState(state.copy(isGettingAccountPageInProgress = true))
            val result = accountRepository.getLoginUrl(language)
            if (result is Result.Success) {
                setUiState(
                    state.copy(
                        loginEvent = LoginEvent.OpenUrlEvent(result.value), isGettingAccountPageInProgress = false
                    )
                )
            }
            if (result is Result.Error) {
                setUiState(state.copy(loginEvent = LoginEvent.ErrorEvent(result.error), isGettingAccountPageInProgress = false))
            }
        }
    }
}
