/*
 * Stores the login, ifv and token through AccountRepository and then sets the event to
 * WebViewState.Idle in Compose-backed state.
 */
package de.peltetro.lookup.ui.main.account.login.weka

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.domain.AccountRepository
import kotlinx.coroutines.launch
import login.WekaState

class WekaWebViewModel(
    private val accountRepository: AccountRepository
) : ViewModel() {

    private val loginState =
        mutableStateOf(WekaState())

    fun getState(): WekaState {
        return loginState.value
    }

    private fun setState(state: WekaState) {
        loginState.value = state
    }

    fun login(
        login: String,
        ifv: String,
        token: String
    ) {
        viewModelScope.launch {
            // Idle is set only after updateAccount returns, and its result is not checked.
            accountRepository.updateAccount(login, ifv, token)
            setState(getState().copy(event = WebViewState.Idle))
        }
    }

}
