/*
 * Defines the one-shot outcomes of a password change that the screen shows as dialogs.
 */
package de.peltetro.lookup.ui.main.account.password

import app.api.ApplicationError

sealed class ChangePasswordState {
    data class Error(val error: ApplicationError) : ChangePasswordState()
    object SuccessState : ChangePasswordState()
    object MismatchState : ChangePasswordState()
}
