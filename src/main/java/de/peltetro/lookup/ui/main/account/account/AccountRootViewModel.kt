/*
 * Exposes the account repository's sync-enabled observation as loggedIn, obtained once when the
 * view model is created.
 */
package de.peltetro.lookup.ui.main.account.account

import androidx.lifecycle.ViewModel
import app.annotations.domain.AccountRepository

class AccountRootViewModel(
    accountRepository: AccountRepository
) : ViewModel() {
    val loggedIn = accountRepository.observeSyncEnabled()
}
