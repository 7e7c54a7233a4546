/*
 * Immutable holder of login inputs, loaded installations and in-progress flags; every field has a
 * default, so LoginState() is an empty starting state with no pending loginEvent.
 */
package account.login.base

import app.annotation.Installation

data class LoginState(
    val email: String = "",
    val password: String = "",
    val loginEvent: LoginEvent? = null,
    val isLoginInProgress: Boolean = false,
    val isForgotPasswordInProgress: Boolean = false,
    val installations: List<Installation> = emptyList(),
    val isInstallationsLoading: Boolean = false,
    val isInstallationDeleteInProgress: Boolean = false,
    val isGettingAccountPageInProgress: Boolean = false
)
