/*
 * Holds the sign-up screen's form fields, result event, installation list and progress flags as
 * one immutable value.
 */
package ui.signup

import app.annotation.Installation
import de.peltetro.lookup.ui.main.account.signup.SignUpResult

/**
 * The defaults describe an empty, idle form with no result yet.
 */
data class SignUpState(
    val email: String = "",
    val password: String = "",
    val passwordConfirmation: String = "",
    val event: SignUpResult? = null,
    val signUpInProgress: Boolean = false,
    val hasTerms: Boolean = false,
    val installations: List<Installation> = emptyList(),
    val isInstallationsLoading: Boolean = false,
    val isDeleteInProgress: Boolean = false,
)
