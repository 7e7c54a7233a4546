/*
 * A sealed result the login screen matches on: either the login page URL or the error that kept it
 * from being fetched.
 */
package de.peltetro.lookup.ui.main.account.login.weka

import app.api.ApplicationError

/** Outcome of asking for the edition web login page. */
sealed class LoginState {
    /** [result] is the encoded URL of the login page. */
    data class SuccessState(val result: String) : LoginState()
    data class ErrorState(val error: ApplicationError) : LoginState()
}
