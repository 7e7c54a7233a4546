/*
 * Defines the closed set of events to show to the user around activation, each carrying only what
 * its message needs: a string resource id for prompts and info texts, an ApplicationError for
 * failures, or the conflicting installations or reader names when a Pak cannot be activated.
 * PakMaxInstallationLimit also holds a flag for a deletion in progress, which defaults to false.
 */
package de.peltetro.lookup.ui.main.activation_codes

import androidx.annotation.StringRes
import app.annotation.Installation
import app.api.ApplicationError

/**
 * Being sealed, every subtype is declared here, so a when over ActivationEvent is exhaustive
 * without an else branch; data subtypes compare by their fields, while Empty is one shared
 * instance.
 */
sealed class ActivationEvent {

    /**
     * Data class to represent a login prompt event which should be displayed to the user.
     *
     * @property messageResId The message resource id of the login prompt message that should
     *     be displayed to the user.
     */
    data class LoginPrompt(
        @StringRes val messageResId: Int,
    ) : ActivationEvent()

    /**
     * Represents the event for a Pak with a max installation limit already reached.
     */
    data class PakMaxInstallationLimit(
        val installations: List<Installation>,
        val isDeleteInProgress: Boolean = false,
    ) : ActivationEvent()

    /**
     * Represents the event for a Pak that is already bound to another reader.
     */
    data class PakIsBoundToAnotherReader(
        val code: String,
        val readers: List<String>
    ) : ActivationEvent()

    /**
     * An empty event class that carries no particular information.
     */
    object Empty : ActivationEvent()

    /**
     * Data class to represent an error event which should be displayed to the user.
     *
     * @property error The error object of the event that should be displayed to the user.
     */
    data class ErrorEvent(val error: ApplicationError) : ActivationEvent()

    /**
     * Data class to represent an information message event which should be
     * displayed to the user.
     *
     * @property messageResId The message resource id of the information message that should
     *     be displayed to the user.
     */
    data class InfoMessage(
        @StringRes val messageResId: Int,
    ) : ActivationEvent()

    /**
     * Data class to represent a Pak activation message event.
     *
     * @property messageResId The message resource id of the information message that should
     *     be displayed to the user.
     */
    data class PakActivationMessage(
        @StringRes val messageResId: Int,
    ) : ActivationEvent()

}
