/*
 * Drives a details screen for one activation pass, keyed by the "code" saved-state argument. It
 * exposes the stored pass as a StateFlow and keeps a Compose-observed uiState with two progress
 * flags, the installation list and a one-shot event. Each action runs in viewModelScope: it sets a
 * progress flag, calls the repository, then reloads installations by reading the pass once with
 * first(). The UI must call consumeEvent after handling an event, because a new event simply
 * replaces the old one. The remaining helpers derive status text and flags from the pass's error
 * code, isReader and usable.
 */
package de.peltetro.lookup.ui.main.activation_codes

import app.ui.activation.processActivationError
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.annotation.AccessPass
import app.annotation.Installation
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import result2.Result
import app.activation.ActivationCodeDetailsState

/**
 * Both repositories are injected. The saved state must carry the "code" argument, because every
 * repository call here is keyed on it.
 */
class ActivationCodeDetailsViewModel(
    private val activationCodesRepository: InstallationRepository,
    private val appStateRepository: PreferencesRepository,
    state: SavedStateHandle
) : ViewModel() {

    /**
     * Throws during construction if "code" is absent from the saved state.
     */
    private val activationCode = state.get<String>("code")!!
    /**
     * filterNotNull drops emissions for a missing pass, so the flow keeps showing the last pass
     * that existed. Its value is null only until the first pass arrives, and Lazily starts
     * upstream collection at the first subscriber.
     */
    private val pakState = activationCodesRepository.observeInstallation(activationCode)
        .filterNotNull()
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    var uiState by mutableStateOf(
        ActivationCodeDetailsState(
            isInstallationsLoading = false,
            isActionInProgress = false,
            installations = emptyList(),
            event = null
        )
    )
        private set

    /**
     * Read-only view of pakState for the screen. It is the same flow instance, not a copy.
     */
    val pakFlow: StateFlow<AccessPass?> = pakState

    /**
     * The loader is requested only on this first load. Later reloads run under isActionInProgress
     * or the caller's own flag.
     */
    init {
        viewModelScope.launch {
            loadInstallations(true)
        }
    }

    /**
     * Reads the current pass once instead of collecting. If the pass is absent, or its code is
     * "pak.not.found" or "pak.is.bound.to.another.reader", it returns before touching any flag, so
     * the list keeps its previous value (empty at start).
     */
    private suspend fun loadInstallations(displayLoader: Boolean = false) {
        val pakDetails = activationCodesRepository.observeInstallation(activationCode).first() ?: return
        if (pakDetails.error?.code == "pak.not.found" || pakDetails.error?.code == "pak.is.bound.to.another.reader") return
        if (displayLoader) uiState = uiState.copy(isInstallationsLoading = true)
        // On success the list is replaced. On error the old list stays and only an ErrorEvent is
        // set.
        when (val result = activationCodesRepository.loadInstallationDetails(pakDetails.code, pakDetails.password)) {
            is Result.Success -> {
                val installations = result.value
                uiState = uiState.copy(
                    isInstallationsLoading = false,
                    installations = installations
                )
            }

            is Result.Error -> {
                uiState = uiState.copy(
                    isInstallationsLoading = false,
                    event = ActivationCodesEvent.ErrorEvent(result.error)
                )
            }
        }
    }

    /**
     * Non-reader passes are checked with hasInstallation, and reader passes go through
     * updateInstallation. Both results then feed the same success and error handling.
     */
    fun activatePak(pak: AccessPass) {
        viewModelScope.launch {
            uiState = uiState.copy(isActionInProgress = true)
            val result = when (pak.isReader) {
                false -> activationCodesRepository.hasInstallation(pak.code, pak.password)
                true -> activationCodesRepository.updateInstallation(pak)
            }

            when (result) {
                is Result.Success -> {
                    result.value
                    appStateRepository.setAnalyticsEnabled(true)
                    // Reloads without the loader, since isActionInProgress already signals the
                    // pending work.
                    loadInstallations(false)
                    uiState = uiState.copy(isActionInProgress = false)
                }
                is Result.Error -> {
                    // Hands the error to processActivationError with the pass's code and password.
                    // Installations reported back replace the list with a Reset event, reader
                    // lists become a PakIsBoundToAnotherReader event for this code, and anything
                    // else becomes an ErrorEvent.
                    processActivationError(
                        result.error,
                        repository = activationCodesRepository,
                        code = pak.code,
                        reader = pak.password,
                        onInstallations = {
                            uiState = uiState.copy(
                                installations = it,
                                event = ActivationCodesEvent.Reset
                            )
                        },
                        onReaders = {
                            uiState = uiState.copy(event = ActivationCodesEvent.PakIsBoundToAnotherReader(pak.code, it))
                        },
                        onError = {
                            uiState = uiState.copy(event = ActivationCodesEvent.ErrorEvent(it))
                        }
                    )
                }
            }
            // Runs after either branch, so the progress flag ends false whichever callback fired.
            uiState = uiState.copy(isActionInProgress = false)
        }
    }

    /**
     * Clears the pending event so the screen does not handle it a second time.
     */
    fun consumeEvent() {
        uiState = uiState.copy(event = null)
    }

    /**
     * Passes whose error code marks them as not found or needing relogin are only removed locally.
     * All other passes go through insertInstallation, and the result decides whether the screen
     * stays or is dismissed.
     */
    fun deletePak(pak: AccessPass) {
        viewModelScope.launch {
            uiState = uiState.copy(isActionInProgress = true)

            // if pak is already deactivated -> silently delete pak
            val errorCode = pak.error?.code
            // For these codes, removeInstallation deletes the pak locally and the screen is dismissed.
            // insertInstallation and the reload are skipped.
            if (errorCode == "pak.not.found" || errorCode == "pak.relogin" || errorCode == "pak.reconnection.or.relogin") {
                activationCodesRepository.removeInstallation(pak)
                uiState = uiState.copy(
                    isActionInProgress = false,
                    event = ActivationCodesEvent.Dismissed
                )
                return@launch
            }

            when (val result = activationCodesRepository.insertInstallation(pak)) {
                is Result.Success -> {
                    result.value
                    appStateRepository.setAnalyticsEnabled(true)
                    // Re-reads this screen's pass. A null result means it no longer exists, so the
                    // screen is dismissed instead of reloading installations.
                    val details = activationCodesRepository.observeInstallation(activationCode).first()
                    if (details == null) {
                        uiState = uiState.copy(
                            isActionInProgress = false,
                            event = ActivationCodesEvent.Dismissed
                        )
                        return@launch
                    }
                    loadInstallations(false)
                    uiState = uiState.copy(isActionInProgress = false)
                }

                is Result.Error -> {
                    uiState = uiState.copy(
                        isActionInProgress = false,
                        event = ActivationCodesEvent.ErrorEvent(result.error)
                    )
                }
            }
        }
    }

    /**
     * Returns silently, with no flag change, if the pass is missing. Otherwise the loader stays on
     * until the reload finishes.
     */
    fun deleteInstallation(installation: Installation) {
        viewModelScope.launch {
            val pakDetails = activationCodesRepository.observeInstallation(activationCode).first() ?: return@launch
            uiState = uiState.copy(isInstallationsLoading = true)
            // Sends the pass's code and password together with the chosen installationId.
            when (val result =
                activationCodesRepository.setInstallDate(pakDetails.code, pakDetails.password, installation.installationId)
            ) {
                is Result.Success -> {
                    result.value
                    // loadInstallations returns early when the pass is missing or has a skipped
                    // error code, so the loader flag is cleared here as well.
                    loadInstallations(false)
                    uiState = uiState.copy(isInstallationsLoading = false)
                }

                is Result.Error -> {
                    uiState = uiState.copy(
                        isInstallationsLoading = false,
                        event = ActivationCodesEvent.ErrorEvent(result.error)
                    )
                }
            }
        }
    }

    /**
     * Checks usable first, so a usable pass reads as active even if it carries an error. For
     * example, usable false with "pak.is.blocked" gives the blocked text, while an unknown code or
     * no error gives the deactivated text.
     */
    fun getStatusText(context: Context, pak: AccessPass) = context.run {
        when {
            pak.usable -> getString(R.string.activation_details_active)
            pak.error != null -> {
                when (pak.error?.code) {
                    "pak.relogin" -> getString(R.string.activation_details_deactivated)
                    "pak.reconnection.or.relogin" -> getString(R.string.activation_details_deactivated)
                    "pak.is.blocked" -> getString(R.string.activation_details_blocked)
                    "pak.max.installation.limit" -> getString(R.string.activation_details_limit_exceeded)
                    "pak.is.bound.to.another.reader" -> getString(R.string.activation_details_bound_to_other)
                    "pak.not.found" -> getString(R.string.activation_details_not_found)
                    else -> getString(R.string.activation_details_deactivated)
                }
            }
            else -> getString(R.string.activation_details_deactivated)
        }
    }

    /**
     * Because && binds tighter than ||, the blocked check applies only to readers. A blocked
     * reader returns true, a blocked non-reader returns false, and a pass with no error code
     * returns true only when it is not usable.
     */
    fun requiresReactivation(pak: AccessPass): Boolean {
        return pak.error?.code == "pak.is.blocked" && pak.isReader
                || pak.error?.code == "pak.relogin"
                || pak.error?.code == "pak.reconnection.or.relogin"
                || pak.error?.code == "pak.max.installation.limit"
                || (pak.error?.code == null && !pak.usable)
    }

    /**
     * "pak.not.found" and "pak.is.bound.to.another.reader" count for every pass, while the other
     * codes and a null code count only for non-readers. For example, a non-reader with no error
     * code is unavailable even when usable. If that pass is also not usable, requiresReactivation
     * is true as well.
     */
    fun isUnavailable(pak: AccessPass): Boolean {
        return pak.error?.code == "pak.not.found"
                || (pak.error?.code == "pak.is.blocked" && !pak.isReader)
                || (pak.error?.code == "pak.relogin" && !pak.isReader)
                || (pak.error?.code == "pak.reconnection.or.relogin" && !pak.isReader)
                || (pak.error?.code == "pak.max.installation.limit" && !pak.isReader)
                || pak.error?.code == "pak.is.bound.to.another.reader"
                || (pak.error?.code == null && !pak.isReader)
    }
}
