/*
 * Closed set of outcomes a sign-up flow can report, from the transient Loading and Idle states to
 * success, cancellation and error. The data variants carry the details a caller needs to act on
 * that outcome.
 */
package de.peltetro.lookup.ui.main.account.signup

import app.annotation.SocialNetwork
import app.api.ApplicationError

sealed class SignUpResult {
    object LoginSuccess : SignUpResult()

    object Cancelled : SignUpResult()

    object Loading : SignUpResult()

    object Idle : SignUpResult()

    /** E-mail sign-up for a login the server already knows. */
    object Success : SignUpResult()

    data class SignUpError(val error: ApplicationError) : SignUpResult()

    data class InstallationsLimitExceeded(val login: String,val userProviderId:Long) : SignUpResult()

    data class SignUpSocNetAlreadyExists(
        val socnet: SocialNetwork,
        val login: String,
        val displayName: String?
    ) : SignUpResult()
}
