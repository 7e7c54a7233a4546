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

    private val loginState =
        mutableStateOf(WekaLoginState())

    fun getState(): WekaLoginState {
        return loginState.value
    }

    /**
     * Clears the consumed event and the progress flag so the same event is not handled twice.
     */
    fun resetState() {
        setState(getState().copy(event = null, inProgress = false))

    }

    /**
     * Requests an auth token and turns it into a success or error event; inProgress is left set
     * until resetState.
     */
    fun login() {
        viewModelScope.launch {
            setState(getState().copy(inProgress = true))
            val result = accountRepository.getAuthToken()

            if (result is Result.Success) {
                // The token is URL-encoded as UTF-8 so it can be placed in a URL as a parameter
                // value.
                val encodedUrl = URLEncoder.encode(result.value, "UTF-8")
                setState(getState().copy(event = LoginState.SuccessState(encodedUrl)))
            }

            if (result is Result.Error) {
                setState(getState().copy(event = LoginState.ErrorState(result.error)))
            }
        }
    }

    fun setState(state: WekaLoginState) {
        loginState.value = state
    }

}
