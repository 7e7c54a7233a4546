/*
 * Keeps the password form's state in Compose mutable state, so the screen recomposes on every
 * change, and performs the change through AccountRepository. Each field callback replaces the
 * state with a copy holding the new text. changePassword checks the form and that both new entries
 * match, then runs the repository call in viewModelScope and stores the outcome as an event for
 * the screen.
 */
package de.peltetro.lookup.ui.main.account.password

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.peltetro.lookup.ui.util.isValidName
import de.peltetro.lookup.ui.util.isValidPassword
import app.annotations.domain.AccountRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import result2.Result
import ui.changepassword.ChangePasswordState as ChangePasswordUiState

@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
) : ViewModel() {

    /**
     * Only this class can replace the state, and it always does so with a whole new value.
     */
    private var uiState by mutableStateOf(ChangePasswordUiState())
    val state get() = uiState

    private fun setState(value: ChangePasswordUiState) {
        uiState = value
    }

    fun changePassword() {
        // Invalid input is ignored without any event, and mismatched new passwords raise
        // MismatchState without calling the repository.
        if (isFormValid()) {
            if (state.newPassword == state.passwordConfirmation) {
                viewModelScope.launch {
                    setState(state.copy(changePasswordInProgress = true))
                    // state is read again after the suspending call, so field edits made while the
                    // request ran are kept in the copy that records the result. Both branches
                    // clear the in-progress flag.
                    when (val passwordChangeResult = accountRepository.resetPassword(state.oldPassword, state.newPassword)) {
                        is Result.Success -> setState(state.copy(event = ChangePasswordState.SuccessState, changePasswordInProgress = false))
                        is Result.Error -> setState(state.copy(event = ChangePasswordState.Error(passwordChangeResult.error), changePasswordInProgress = false))
                    }
                }
            } else {
                setState(state.copy(event = ChangePasswordState.MismatchState))
            }
        }
    }

    fun dismissDialog() { setState(state.copy(event = null)) }
    fun onOldPasswordChanged(password: String) = setState(state.copy(oldPassword = password))
    fun onNewPasswordChanged(password: String) = setState(state.copy(newPassword = password))
    fun onPasswordConfirmationChanged(password: String) = setState(state.copy(passwordConfirmation = password))

    fun isFormValid(): Boolean = state.oldPassword.isValidName() && state.newPassword.isValidPassword() && state.passwordConfirmation.isValidPassword()
}
