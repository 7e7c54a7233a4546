/*
 * Immutable account screen state: an optional pending event, logout and deletion progress flags,
 * and installations with their loading flag.
 */
package account.ui

import app.annotation.Installation
import de.peltetro.lookup.ui.main.account.account.AccountEvent

data class AccountState(
    val event: AccountEvent? = null,
    val isLogoutInProgress: Boolean = false,
    val isDeleteAccountInProgress: Boolean = false,

    val installations : List<Installation> = emptyList(),
    val isInstallationsLoading: Boolean = false
)
