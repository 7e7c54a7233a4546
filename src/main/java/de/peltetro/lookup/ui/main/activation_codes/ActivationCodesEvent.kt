/*
 * One-off events for the activation-codes screen: an error, a code bound to other readers together
 * with their list, and reset or dismissal signals.
 */
package de.peltetro.lookup.ui.main.activation_codes

import app.api.ApplicationError

sealed class ActivationCodesEvent {
    data class ErrorEvent(val error: ApplicationError) : ActivationCodesEvent()

    data class PakIsBoundToAnotherReader(
        val code: String,
        val readers: List<String>
    ) : ActivationCodesEvent()

    object Reset : ActivationCodesEvent()

    object Dismissed : ActivationCodesEvent()

}
