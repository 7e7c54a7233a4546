/*
 * Immutable UI state for an activation code's details: loading and busy flags, fetched
 * installations and an optional event.
 */
package app.activation

import app.annotation.Installation
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesEvent

data class ActivationCodeDetailsState(
    val isInstallationsLoading: Boolean = false,
    val isActionInProgress: Boolean = false,
    val installations: List<Installation> = emptyList(),
    val event: ActivationCodesEvent? = null,
)
