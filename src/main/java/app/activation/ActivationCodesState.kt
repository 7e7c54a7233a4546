/*
 * Immutable form state for entering an activation code and password, with validity and password
 * visibility derived from the REQUIREMENT setting.
 */
package app.activation

import app.annotations.data.Requirement
import de.peltetro.lookup.AvailabilityConstants
import de.peltetro.lookup.ui.main.activation_codes.ActivationEvent

data class ActivationCodesState(
    val code: String = "",
    val password: String = "",
    val isInProgress: Boolean = false,
    val event: ActivationEvent? = null,
) {
    private val isCodeLengthValid
        get() = code.trim().length in 3..<256

    private val isPasswordLengthValid
        get() = when (AvailabilityConstants.REQUIREMENT) {
            Requirement.REQUIRED -> password.length in 4..<51
            else -> true
        }

    /**
     * Computed once at construction; each copy() recomputes it.
     */
    val isValid = isCodeLengthValid && isPasswordLengthValid
    val visiblePassword: String? =
        if (AvailabilityConstants.REQUIREMENT == Requirement.DISABLED) {
            null
        } else {
            password
        }
}
