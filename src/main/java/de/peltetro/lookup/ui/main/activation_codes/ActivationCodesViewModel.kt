/*
 * Holds the activation-codes screen state and runs code activation and installation removal
 * against the installation repository. Input arrives through onCodeChanged and onPasswordChanged.
 * activateCode turns the repository result into an event on the state, and the UI clears that
 * event with consumeEvent. When the installation limit is hit, deleteInstallation frees a slot and
 * refreshes the list inside that event.
 */
package de.peltetro.lookup.ui.main.activation_codes

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.activation.ActivationCodesState
import app.annotation.Installation
import app.annotations.domain.AccountRepository
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.ui.activation.processActivationError
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import result2.Result

class ActivationCodesViewModel(
    private val accountRepository: AccountRepository,
    private val activationCodesRepository: InstallationRepository,
    private val appStateRepository: PreferencesRepository,
) : ViewModel() {
    /**
     * Compose state, so each whole-state replacement recomposes its readers.
     */
    private val _uiState = mutableStateOf(ActivationCodesState())
    private fun updateState(state: ActivationCodesState) {
        _uiState.value = state
    }
    /**
     * The current value is read on each access, so successive copy calls in one coroutine build on
     * each other's changes.
     */
    val uiState: ActivationCodesState
        get() = _uiState.value

    /**
     * Collection starts at once in viewModelScope and lasts as long as that scope. The list is
     * empty until the repository first emits.
     */
    val activationCodes = activationCodesRepository.observeAllInstallations()

        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            emptyList()
        )

    fun activateCode(isValidation: Boolean = true) {
        viewModelScope.launch {
            // The progress flag is set before the suspending check. It is cleared at the end on
            // both the success and the error path.
            updateState(uiState.copy(isInProgress = true))
            val result = activationCodesRepository.hasInstallation(
                uiState.code,
                password = uiState.visiblePassword
            )
            if(result is Result.Success){
                val installationExists = result.value
                // Analytics is switched on after every successful activation regardless of
                // isValidation, which is never read.
                appStateRepository.setAnalyticsEnabled(true)

                // Input is cleared only on success. The error branch still needs the code for its
                // own handling.
                updateState(uiState.copy(code = "", password = ""))
                // Without sync the user is prompted to log in, and with sync only a message is
                // shown. The flow's current value is read once per branch.
                if(accountRepository.observeSyncEnabled().first().not()){
                    updateState(uiState.copy(event = ActivationEvent.LoginPrompt(R.string.pak_activation_success_message_case_1)))


                }else if(accountRepository.observeSyncEnabled().first()){
                    updateState(uiState.copy(event = ActivationEvent.PakActivationMessage(R.string.pak_activation_success_message_case_2)))

                }
            }
            // Each callback passed here replaces the current event with the matching activation
            // event.
            if(result is Result.Error){
                // Process any error
                processActivationError(
                    result.error,
                    repository = activationCodesRepository,
                    code = uiState.code,
                    reader = uiState.visiblePassword ,
                    onInstallations = {
                        updateState(uiState.copy(event = ActivationEvent.PakMaxInstallationLimit(it)))
                    },
                    onReaders = {
                        updateState(uiState.copy(event = ActivationEvent.PakIsBoundToAnotherReader(uiState.code, it)))
                    },
                    onError = {
                        updateState(uiState.copy(event = ActivationEvent.ErrorEvent(it)))
                    }
                )

            }
            updateState(uiState.copy(isInProgress = false))
        }
    }


    /**
     * Called by the UI after it has handled an event, so the same event is not handled again.
     */
    fun consumeEvent() {
        updateState(uiState.copy(event = null))
    }

    fun deleteInstallation(installation: Installation) {
        viewModelScope.launch {
            (uiState.event as? ActivationEvent.PakMaxInstallationLimit)?.let{
                updateState(uiState.copy(event = it.copy(isDeleteInProgress = true)))
            }

            val result =
                activationCodesRepository
                    .setInstallDate(uiState.code,uiState.visiblePassword, installation.installationId)
            // On failure the error replaces the limit event, which also drops its progress flag.
            if(result is Result.Error){
                updateState( uiState.copy(event =ActivationEvent.ErrorEvent(result.error)))
                return@launch
            }

            val updatedInstallationResult =  activationCodesRepository.loadInstallationDetails(uiState.code,uiState.visiblePassword)

            if(updatedInstallationResult is Result.Success){
                val updatedInstallations = updatedInstallationResult.value
                (uiState.event as? ActivationEvent.PakMaxInstallationLimit)?.let{
                    updateState(uiState.copy(event = ActivationEvent.PakMaxInstallationLimit(updatedInstallations)))
                }
            }else if( updatedInstallationResult is Result.Error){
                updateState(uiState.copy(event = ActivationEvent.ErrorEvent(updatedInstallationResult.error)))
            }

        }
    }

    /**
     * Each change replaces the stored code, and no validation happens here.
     */
    fun onCodeChanged(code: String) {
        updateState(uiState.copy(code = code))
    }

    fun onPasswordChanged(password: String) {
        updateState(uiState.copy(password = password))
    }
}
