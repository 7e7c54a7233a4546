/*
 * Immutable change-password form state: three entered texts, an optional event and an in-progress
 * flag.
 */
package ui.changepassword

import de.peltetro.lookup.ui.main.account.password.ChangePasswordState as ChangePasswordEvent

/**
 * The imported type is aliased as ChangePasswordEvent because it shares this class's name.
 */
data class ChangePasswordState(
    val oldPassword: String = "",
    val newPassword: String = "",
    val passwordConfirmation: String = "",
    val event: ChangePasswordEvent? = null,
    /**
     * Is the `changepassword`-action currently in progress
     */
    val changePasswordInProgress: Boolean = false,
)
