/*
 * Fetches an auth token and publishes it, URL-encoded, as a success event, or publishes the error
 * as an error event. State is kept in a Compose mutable state, so each setState call triggers
 * recomposition. resetState clears the event and the progress flag.
 */
package de.peltetro.lookup.ui.main.account.login.weka

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.domain.AccountRepository
import kotlinx.coroutines.launch
import result2.Result
import login.WekaLoginState
import java.net.URLEncoder

class WekaLoginViewModel(
    private val accountRepository: AccountRepository
) : ViewModel() {

    /**
     * Backed by mutableStateOf so Compose readers of state recompose on every change.
     */
    private val loginState =
        mutableStateOf(WekaLoginState())

    val state: WekaLoginState
        get() = loginState.value

    fun resetState() {
        setState(state.copy(event = null, isInProgress = false))

    }

    fun login() {
        viewModelScope.launch {
            // login never clears isInProgress; it stays true until resetState is called.
            setState(state.copy(isInProgress = true))
            val result = accountRepository.getAuthToken()

            if (result is Result.Success) {
                // The token is form-encoded as UTF-8 for use inside a URL, so "a b/c" becomes
                // "a+b%2Fc".
                val encodedUrl = URLEncoder.encode(result.value, "UTF-8")
                setState(state.copy(event = LoginState.SuccessState(encodedUrl)))
            }

            if (result is Result.Error) {
                setState(state.copy(event = LoginState.ErrorState(result.error)))
            }
        }
    }

    fun setState(state: WekaLoginState) {
        loginState.value = state
    }

}
