/*
 * Drives a sign-up screen by keeping one Compose MutableState<SignUpState> that every method
 * replaces with a modified copy, so the UI recomposes on each change. Three flows run in
 * viewModelScope: email and password registration, social-network sign-in that chains
 * authentication, registration and login, and a login that loads the user's installations when
 * their limit is reached. deleteInstallation then removes one installation and reloads the list.
 * Outcomes reach the UI through the state's event field, which stays set until clearError is
 * called. The list of social networks is published separately as a StateFlow.
 */
package de.peltetro.lookup.ui.main.account.signup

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
import app.annotations.domain.LegalRepository
import app.annotations.domain.ReferenceRepository
import app.api.ApplicationError
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.sortByProvider
import de.peltetro.lookup.ui.util.getAppLanguage
import de.peltetro.lookup.ui.util.isValidEmail
import de.peltetro.lookup.ui.util.isValidPassword
import kotlinx.coroutines.launch
import reader.auth.ReaderAuthManager
import result2.Result
import ui.signup.SignUpState
import java.util.Locale

class SignUpViewModel(
    private val accountRepository: AccountRepository,
    private val legalDocumentsRepository: LegalRepository,
    private val socialNetworksRepository: ReferenceRepository
) : ViewModel() {
    /**
     * Every write copies the latest value, so a coroutine resuming after a suspension keeps any
     * fields that were changed while it waited.
     */
    private val state: MutableState<SignUpState>
    /**
     * Drops deprecated networks before sortByProvider orders them. Eagerly starts collecting at
     * construction, the flow holds an empty list until the first emission, and collection stops
     * when viewModelScope is cancelled.
     */
    val socialNetworksFlow: StateFlow<List<SocialNetwork>> = socialNetworksRepository
        .observeCategories()
        .map { sortByProvider(it.filter { m-> !m.isDeprecated }) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        state = mutableStateOf(SignUpState())
        // hasTerms is filled in asynchronously and keeps SignUpState's default until isAccepted
        // returns.
        viewModelScope.launch {
            state.value = state.value.copy(
                hasTerms = legalDocumentsRepository.isAccepted(LegalRepository.LegalDocumentType.TermsOfUse)
            )
        }
    }

    fun clearError() {
        // An event stays in state until this is called, so the UI sees the same event again on
        // each read until it clears it.
        state.value = state.value.copy(event = null)
    }

    /**
     * Checks only the format of each field. Whether password and confirmation match is checked by
     * signUp() afterwards.
     */
    fun isFormValid(): Boolean {
        val email: String = state.value.email
        if (!email.isValidEmail()) {
            return false
        }
        val password: String = state.value.password
        val passwordConfirmation: String = state.value.passwordConfirmation
        return password.isValidPassword()
                && passwordConfirmation.isValidPassword()
    }

    fun login(socnet: SocialNetwork, login: String, password: String?) {
        viewModelScope.launch {
            // signUpInProgress wraps the whole request and is reset once the result has been
            // handled.
            state.value = state.value.copy(signUpInProgress = true)
            val result =
                accountRepository.login(
                    login = login,
                    password = password,
                    socialNetworkId = socnet.id
                )
            when (result) {
                is Result.Success -> state.value =
                    state.value.copy(event = SignUpResult.LoginSuccess)

                is Result.Error ->
                    // Too many installations: load them so the user can remove one
                    if (result.error is ApplicationError.ApiError && (result.error as ApplicationError.ApiError).code == "reader.max.installation.limit") {
                        // Empties the list before loading so installations from an earlier attempt
                        // are not shown while isInstallationsLoading is true.
                        state.value = state.value.copy(installations = emptyList(), isInstallationsLoading = true)
                        val res = accountRepository.loadInstallations(login, socialNetworkId = socnet.id)
                        if (res is Result.Success) {
                            val installations = res.value
                            state.value = state.value.copy(installations = installations)
                        }
                        // The event is emitted even if loading the installations failed, in which
                        // case the list stays empty. It carries the login and socnet.id that
                        // deleteInstallation needs later.
                        state.value = state.value.copy(
                            event = SignUpResult.InstallationsLimitExceeded(
                                login,
                                socnet.id
                            ),
                            isInstallationsLoading = false
                        )
                    } else {
                        // Any other error, including an ApiError with a different code, is passed
                        // through unchanged.
                        state.value =
                            state.value.copy(event = SignUpResult.SignUpError(result.error))
                    }
            }
            state.value = state.value.copy(signUpInProgress = false)
        }
    }

    fun updateEmail(email: String) {
        state.value = state.value.copy(email = email)
    }

    fun updatePassword(password: String) {
        state.value = state.value.copy(password = password)
    }

    fun updateRepeatPassword(password: String) {
        state.value = state.value.copy(passwordConfirmation = password)
    }

    fun signUp(
        network: SocialNetwork,
        readerAuthManager: ReaderAuthManager,
        context: Context,
        googleLauncher: ActivityResultLauncher<Intent>
    ) {
        viewModelScope.launch {
            // The app language code is upper-cased with the device's default locale, for example
            // "de" becomes "DE", and is sent with register.
            val lang = LookUpApplication.instance.getAppLanguage().languageCode.uppercase(Locale.getDefault())
            state.value = state.value.copy(signUpInProgress = true)

            // The auth branches fill these in. They are read both by the login call and by the
            // already-exists event, and they stay "" and null if authentication fails first.
            var login = ""
            var displayName: String? = null

            // Runs signIn, then register, then login, where the first Error short-circuits and
            // becomes result. Only a full success reaches LoginSuccess.
            val result = readerAuthManager.signIn(network, context, googleLauncher)
                .let { result ->
                    when (result) {
                        is Result.Error -> result
                        is Result.Success -> {
                            val res = when (val authResult = result.value) {
                                is ReaderAuthManager.AuthResult.Login -> {
                                    // A Login result carries the login and display name directly,
                                    // so no extra fetch is needed.
                                    login = authResult.login
                                    displayName = authResult.displayName

                                    accountRepository.register(login, socialNetworkId = network.id, language = lang)
                                }
                                is ReaderAuthManager.AuthResult.Tokens -> {
                                    // A Tokens result needs a user lookup with the access token
                                    // and the identity token, which is passed as "" when it is
                                    // null. A user without a login is registered under "".
                                    val user = socialNetworksRepository.fetchReference("abDC6CJ60BH1Ua5S-lD4IHb9D41", authResult.accessToken, authResult.identityToken ?: "")
                                    when (user) {
                                        is Result.Error -> user
                                        is Result.Success -> {
                                            login = user.value.login ?: ""
                                            displayName = user.value.displayName
                                            accountRepository.register(login, socialNetworkId = network.id, language = lang)
                                        }
                                    }
                                }
                            }


                            when (res) {
                                is Result.Success -> {
                                    // Login runs only after registration succeeded and passes the
                                    // display name from the auth step as its second argument.
                                    accountRepository.login(login, displayName, socialNetworkId = network.id)
                                }
                                is Result.Error -> res
                            }
                        }
                    }
                }

            if(result is Result.Success) {
                state.value = state.value.copy(event = SignUpResult.LoginSuccess)
            }
            // A cancelled OAuth flow is not reported as an error
            if (result is Result.Error && result.error != ApplicationError.OAuthCancelled) {
                // The code "reader.already.exists" is turned into SignUpSocNetAlreadyExists with
                // the network, login and display name gathered above. Every other non-cancel error
                // becomes SignUpError.
                state.value = state.value.copy(
                    event =
                        if (result.error is ApplicationError.ApiError && (result.error as ApplicationError.ApiError).code == "reader.already.exists")
                            SignUpResult.SignUpSocNetAlreadyExists(network, login = login, displayName = displayName)
                        else
                            SignUpResult.SignUpError(result.error)
                )
            }
            state.value = state.value.copy(signUpInProgress = false)
        }
    }

    /**
     * Does nothing when isFormValid fails. When the fields are well-formed but password and
     * confirmation differ, only the event is set and no request is made.
     */
    fun signUp() {
        if (isFormValid()) {
            if (state.value.password != state.value.passwordConfirmation) {
                state.value = state.value.copy(event = SignUpResult.Loading)
            } else {
                viewModelScope.launch {
                    val lang = LookUpApplication.instance.getAppLanguage().languageCode.uppercase(Locale.getDefault())
                    state.value = state.value.copy(signUpInProgress = true)
                    // The email is trimmed before it is sent, but the password is sent exactly as
                    // typed.
                    val result =
                        accountRepository.register(
                            state.value.email.trim(),
                            state.value.password,
                            language = lang)
                    // A Success result and an ApiError with code "reader.already.exists" each set
                    // their own event. Any other error is wrapped in SignUpError.
                    when (result) {
                        is Result.Success ->
                            state.value = state.value.copy(event = SignUpResult.Idle)

                        is Result.Error -> state.value =
                            state.value.copy(
                                event = if (result.error is ApplicationError.ApiError && (result.error as ApplicationError.ApiError).code == "reader.already.exists")
                                    SignUpResult.Success
                                else
                                    SignUpResult.SignUpError(result.error))
                    }
                    state.value = state.value.copy(signUpInProgress = false)
                }
            }
        }
    }

    /**
     * Returns the current snapshot. Later updates replace the value rather than changing this
     * object.
     */
    fun getState(): SignUpState {
        return state.value
    }

    private fun setState(signUpState: SignUpState) {
        state.value = signUpState
    }

    /**
     * Deletes one installation and then reloads the list, and a failure in either step is reported
     * as SignUpError. isDeleteInProgress covers both calls.
     */
    fun deleteInstallation(installation: Installation, login: String, socialNetworkId: Long) {
        viewModelScope.launch {
            state.value = state.value.copy(isDeleteInProgress = true)
            val result = accountRepository.deleteInstallation(installation.installationId, login, socialNetworkId = socialNetworkId)
            val res = when (result) {
                is Result.Success -> {
                    // The list is reloaded from the repository rather than having the removed item
                    // dropped locally, so state shows what the server now holds.
                    accountRepository.loadInstallations(login, socialNetworkId = socialNetworkId)
                }
                is Result.Error -> result
            }

            when (res) {
                is Result.Success -> {
                    // Replaces the whole list, so the deleted installation disappears and any
                    // other server-side changes appear too.
                    state.value = state.value.copy(installations = res.value)
                }
                is Result.Error -> {
                    state.value = state.value.copy(event = SignUpResult.SignUpError(res.error))
                }
            }
            // Reset only after the result has been handled, so the UI cannot start a second delete
            // while the reload is still pending.
            state.value = state.value.copy(isDeleteInProgress = false)
        }
    }
}
