/*
 * Drives a login screen by keeping one LoginState in Compose state and replacing it with copies as
 * the fields, progress flags, installations and one-shot login events change. login() checks the
 * chosen social network and installation permission. It then runs either email login or a social
 * sign-in whose result is passed on to an account login. Success sets a NoOpEvent, and failures go
 * through onLoginError or handleError. An API error with code "reader.max.installation.limit"
 * loads the account's installations and raises InstallationsLimitExceeded, which lets the UI
 * remove one through deleteInstallation; eventCompleted clears the current event.
 */
package account.login.base

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotation.Installation
import app.annotation.SocialNetwork
import app.annotations.domain.AccountRepository
import app.annotations.domain.ReferenceRepository
import app.api.ApplicationError
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.getAppLanguage
import de.peltetro.lookup.ui.util.isValidEmail
import de.peltetro.lookup.ui.util.isValidName
import de.peltetro.lookup.ui.util.sortByProvider
import java.util.Locale
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import reader.auth.ReaderAuthManager
import result2.Result
import result2.mapSuccess

/**
 * Base view model that manages business logic for the login screen. Can be subclassed for different
 * business requirements.
 *
 * @param accountRepository A repository for account related data.
 * @param socialNetworksRepository A repository for getting social networks info.
 * @constructor Creates a view model.
 */
open class BaseLoginViewModel(
  private val accountRepository: AccountRepository,
  private val socialNetworksRepository: ReferenceRepository
) : ViewModel() {
  /**
   * Compose state, so UI reading state recomposes on every setUiState.
   */
  private val uiState: MutableState<LoginState> = mutableStateOf(LoginState())

  /** Flow with filtered list of social networks */
  val networksFlow: StateFlow<List<SocialNetwork>> =
    socialNetworksRepository.observeCategories().map { sortByProvider(filterNetworks(it)) }
      .stateIn(
        scope = viewModelScope, SharingStarted.Eagerly,
        initialValue = emptyList()
      )

  /** Returns list of network that should be available for login */
  open fun filterNetworks(networks: List<SocialNetwork>): List<SocialNetwork> = networks

  /**
   * Checked in login before any progress flag is set, and only when validateInstallation is true;
   * returning false ends the attempt with no event. network is null for email login, and the
   * default allows every attempt.
   */
  open suspend fun isInstallationAllowed(
    network: SocialNetwork?
  ): Boolean = true

  /** Gets current state */
  val state: LoginState get() = uiState.value

  /** Sets new UI State
   *
   * @param newState - New state object
   */
  protected fun setUiState(newState: LoginState) {
    // Callers build newState from state.copy, so each write replaces the whole LoginState while
    // keeping the fields that are not changed.
    uiState.value = newState
  }

  /**
   * A deprecated network is rejected before any coroutine starts: the state gets a
   * SocialAccountDeprecated event and false is returned.
   */
  private fun validateNetwork(network: SocialNetwork): Boolean {
    return if (network.isDeprecated) {
      setUiState(
        state.copy(
          loginEvent = LoginEvent.SocialAccountDeprecated(network)
        )
      )
      return false
    } else
      true
  }

  /**
   * Action to execute in case of error during login.
   */
  open fun onLoginError(
    error: ApplicationError,
    login: String,
    network: SocialNetwork,
    displayName: String?,
  ) {
    // A cancelled OAuth flow produces no event, so the screen simply stays as it was.
    if (error != ApplicationError.OAuthCancelled) {
      handleError(error, login, socialNetworkId = network.id)
    }
  }

  /**
   * Action to execute in login failed
   */
  protected fun handleError(
    error: ApplicationError,
    login: String,
    password: String? = null,
    socialNetworkId: Long? = null
  ) {
    // Only this API code leads to the installation-limit path. login, password and network id are
    // kept in the event so they can later be passed to deleteInstallation. The load runs in its
    // own coroutine, so the event is set before the installations arrive.
    if (error is ApplicationError.ApiError && error.code == "reader.max.installation.limit") {
      loadInstallations(login, password, socialNetworkId)
      setUiState(
        state.copy(
          loginEvent = LoginEvent.InstallationsLimitExceeded(
            login,
            password,
            socialNetworkId
          )
        )
      )
    } else
      setUiState(
        state.copy(
          loginEvent = LoginEvent.ErrorEvent(
            error
          )
        )
      )
  }

  /** Resets password */
  fun resetPassword(email: String) {
    viewModelScope.launch {
      // The app language code is uppercased with the device default locale, e.g. "de" becomes
      // "DE", and sent with the reset request.
      val language =
        LookUpApplication.instance.getAppLanguage().languageCode.uppercase(Locale.getDefault())

      // Set before the suspend call and cleared in both branches below, so the spinner covers
      // exactly the request.
      setUiState(state.copy(isForgotPasswordInProgress = true))
      when (val result = accountRepository.changePin(email, language)) {
        is Result.Success -> setUiState(
          state.copy(
            loginEvent = LoginEvent.ResetEvent,
            isForgotPasswordInProgress = false
          )
        )

        is Result.Error ->
          setUiState(
            state.copy(
              loginEvent = LoginEvent.ErrorEvent(
                result.error
              ), isForgotPasswordInProgress = false
            )
          )
      }
    }
  }

  /** Sets new password
   *
   * @param password - new password
   */
  fun setPassword(password: String) {
    setUiState(state.copy(password = password))
  }

  /** Sets new email
   *
   * @param email - new email
   */
  fun setEmail(email: String) {
    setUiState(state.copy(email = email))
  }

  /**
   * Loads the installations of the account into the state
   */
  private fun loadInstallations(
    login: String,
    password: String?,
    socialNetworkId: Long?
  ) {
    viewModelScope.launch {
      setUiState(state.copy(installations = emptyList(), isInstallationsLoading = true))
      // A failed load leaves installations empty from the line above and raises no error event;
      // the loading flag is cleared either way.
      val result = accountRepository.loadInstallations(login, password, socialNetworkId)
      if (result is Result.Success) {
        setUiState(state.copy(installations = result.value))
      }
      setUiState(state.copy(isInstallationsLoading = false))
    }
  }

  /** Deletes installation
   *
   * @param installation - Installation to remove
   * @param login - login to make request with
   * @param password - password
   * @param socialNetworkId - social network provider
   */
  fun deleteInstallation(
    installation: Installation,
    login: String,
    password: String?,
    socialNetworkId: Long?
  ) {
    viewModelScope.launch {
      setUiState(state.copy(isInstallationDeleteInProgress = true))
      // The reload runs inside mapSuccess on the delete result, so result.value below is the
      // refreshed installation list, while an error result carries whichever request failed.
      val result = accountRepository.deleteInstallation(
        installation.installationId,
        login,
        password,
        socialNetworkId
      ).mapSuccess {
        accountRepository.loadInstallations(login, password, socialNetworkId)
      }
      if (result is Result.Success) {

        setUiState(state.copy(installations = result.value))
      }

      if (result is Result.Error)
        setUiState(state.copy(loginEvent = LoginEvent.ErrorEvent(result.error)))

      // Cleared after both outcomes so the delete spinner does not stay on.
      setUiState(state.copy(isInstallationDeleteInProgress = false))
    }
  }

  /** Does login with social account */
  private suspend fun loginWithSocialAccount(
    network: SocialNetwork,
    context: Context,
    readerAuthManager: ReaderAuthManager,
    resultLauncher: ActivityResultLauncher<Intent>,
  ) {
    // Filled in as sign-in progresses, so onLoginError receives whatever was known at the point of
    // failure; both stay at their initial values if signIn itself fails.
    var login = ""
    var displayName: String? = null

    val result: Result<String> = when (
      val authResult = readerAuthManager.signIn(
        network,
        context,
        resultLauncher
      )
    ) {
      is Result.Error -> Result.Error(authResult.error)
      is Result.Success -> when (val resultValue = authResult.value) {
        is ReaderAuthManager.AuthResult.Login -> {
          // The auth manager returned account details directly, so they go straight to
          // accountRepository.login with the network id.
          login = resultValue.login
          displayName = resultValue.displayName

          when (
            val loginResult = accountRepository.login(
              login,
              displayName,
              socialNetworkId = network.id
            )
          ) {
            is Result.Success -> Result.Success(resultValue.login)
            is Result.Error -> Result.Error(loginResult.error)
          }
        }

        is ReaderAuthManager.AuthResult.Tokens -> {
          // Tokens are first exchanged through the reference repository for login details, then
          // logged in like the Login branch. A missing identity token or login is replaced with an
          // empty string.
          socialNetworksRepository.fetchReference(
            "abDC6CJ60BH1Ua5S-lD4IHb9D41", resultValue.accessToken, resultValue.identityToken ?: ""
          ).mapSuccess {
            login = it.login ?: ""
            displayName = it.displayName

            when (
              val loginResult = accountRepository.login(
                login,
                displayName,
                socialNetworkId = network.id
              )
            ) {
              is Result.Success -> Result.Success(login)
              is Result.Error -> Result.Error(loginResult.error)
            }
          }
        }


      }
    }

    // Success sets NoOpEvent rather than clearing the event, while errors go to the overridable
    // onLoginError.
    if (result is Result.Success) {
      setUiState(
        state.copy(
          loginEvent = LoginEvent.NoOpEvent
        )
      )
    }

    if (result is Result.Error) {
      onLoginError(result.error, login, network, displayName)
    }
  }

  /** Does login with email */
  private suspend fun loginWithEmail() {
    // The email is trimmed but the password is sent as typed. handleError receives both so the
    // installation-limit path can reuse them.
    val email = state.email.trim()
    val password = state.password
    val result = accountRepository.login(email, password = password)

    if (result is Result.Success) {
      setUiState(
        state.copy(
          loginEvent = LoginEvent.NoOpEvent
        )
      )
    }

    if (result is Result.Error) {
      handleError(result.error, email, password)
    }
  }

  /** Does user log in */
  fun login(
    validateInstallation: Boolean = true, socialNetwork: SocialNetwork? = null,
    context: Context? = null,
    readerAuthManager: ReaderAuthManager? = null,
    resultLauncher: ActivityResultLauncher<Intent>? = null,
  ) {
    // Checked synchronously, so a deprecated network never sets isLoginInProgress.
    if (socialNetwork != null && !validateNetwork(socialNetwork))
      return

    // Email login needs valid fields, whereas a social login proceeds whatever the email and
    // password fields hold.
    if (socialNetwork != null || isLoginReady()) {
      viewModelScope.launch {
        // Returning here skips both progress-flag updates, so a rejected installation check leaves
        // isLoginInProgress untouched.
        if (validateInstallation && !isInstallationAllowed(socialNetwork))
          return@launch

        setUiState(state.copy(isLoginInProgress = true))
        // With a socialNetwork, the caller must also pass context, readerAuthManager and
        // resultLauncher, since they are read as non-null.
        if (socialNetwork == null) {
          loginWithEmail()
        } else
          loginWithSocialAccount(socialNetwork, context!!, readerAuthManager!!, resultLauncher!!)

        // Both login paths report errors through state, so this line is reached after failures as
        // well as successes.
        setUiState(state.copy(isLoginInProgress = false))
      }
    }
  }


  /**
   * Clears the one-shot event once the UI has handled it, so the same event is not acted on twice.
   */
  fun eventCompleted() {
    setUiState(state.copy(loginEvent = null))
  }

  /** Determines whether are all fields are valid and login operation can be executed */
  fun isLoginReady(): Boolean {
    // Reads the stored fields, so it reflects the latest setEmail and setPassword calls; the email
    // is checked untrimmed here, while loginWithEmail trims it before sending.
    return state.email.isValidEmail() && state.password.isValidName()
  }
}
