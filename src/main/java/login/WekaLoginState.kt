/*
 * Immutable login state: an optional LoginState event and an in-progress flag.
 */
package login

import de.peltetro.lookup.ui.main.account.login.weka.LoginState

data class WekaLoginState(
    val event: LoginState? = null,
    val isInProgress: Boolean = false,
)
