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
     * Every update replaces the whole state with a copy, so reads after an update see the newest
     * value within the same coroutine.
     */
    private val _uiState = mutableStateOf(ActivationCodesState())
    private fun updateState(state: ActivationCodesState) {
        _uiState.value = state
    }
    fun getUiState(): ActivationCodesState {
        return _uiState.value
    }

    /**
     * Eagerly starts collecting at creation and keeps going for the ViewModel's lifetime; before
     * the first emission the list is empty.
     */
    val activationCodes = activationCodesRepository.observeAllInstallations()

        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            emptyList()
        )

    fun activateCode(showAnalytics: Boolean = true) {
        viewModelScope.launch {
            // inProgress is cleared at the end whether activation succeeded or failed, since both
            // branches fall through to the final update.
            updateState(getUiState().copy(inProgress = true))
            val result = activationCodesRepository.hasInstallation(
                getUiState().code,
                password = getUiState().visiblePassword
            )
            if(result is Result.Success){
                val installationExists = result.value
                // Analytics is switched on after every successful activation regardless of
                // showAnalytics, which is never read.
                appStateRepository.setAnalyticsEnabled(true)

                // Code and password are wiped only on success; on error they stay so the error
                // handling below can reuse them.
                updateState(getUiState().copy(code = "", password = ""))
                // Sync off leads to a login prompt, sync on to a plain success message; the flag
                // is read twice, once per branch.
                if(accountRepository.observeSyncEnabled().first().not()){
                    updateState(getUiState().copy(event = ActivationCodesUiEvent.LoginPrompt(R.string.pak_activation_success_message_case_1)))


                }else if(accountRepository.observeSyncEnabled().first()){
                    updateState(getUiState().copy(event = ActivationCodesUiEvent.PakActivationMessage(R.string.pak_activation_success_message_case_2)))

                }
            }
            if(result is Result.Error){
                // Process any error
                result.error.processActivationError(
                    activationCodesRepository = activationCodesRepository,
                    code = getUiState().code,
                    password = getUiState().visiblePassword ,
                    onMaxInstallationsExceeded = {
                        updateState(getUiState().copy(event = ActivationCodesUiEvent.PakMaxInstallationLimit(it)))
                    },
                    onProtocolInstallationExists = {
                        updateState(getUiState().copy(event = ActivationCodesUiEvent.PakIsBoundToAnotherReader(getUiState().code, it)))
                    },
                    onShowError = {
                        updateState(getUiState().copy(event = ActivationCodesUiEvent.ErrorEvent(it)))
                    }
                )

            }
            updateState(getUiState().copy(inProgress = false))
        }
    }


    fun clearError() {
        updateState(getUiState().copy(event = null))
    }

    /**
     * Deleting frees an installation slot and then reloads the list so the limit dialog shows what
     * remains.
     */
    fun deleteInstallation(installation: Installation) {
        viewModelScope.launch {
            (getUiState().event as? ActivationCodesUiEvent.PakMaxInstallationLimit)?.let{
                updateState(getUiState().copy(event = it.copy(isDeleteInProgress = true)))
            }

            val result =
                activationCodesRepository
                    .setInstallDate(getUiState().code,getUiState().visiblePassword, installation.installationId)
            if(result is Result.Error){
                updateState( getUiState().copy(event =ActivationCodesUiEvent.ErrorEvent(result.error)))
                // On failure the reload is skipped and the limit event is replaced by the error.
                return@launch
            }

            val updatedInstallationResult =  activationCodesRepository.loadInstallationDetails(getUiState().code,getUiState().visiblePassword)

            if(updatedInstallationResult is Result.Success){
                val updatedInstallations = updatedInstallationResult.value
                (getUiState().event as? ActivationCodesUiEvent.PakMaxInstallationLimit)?.let{
                    updateState(getUiState().copy(event = ActivationCodesUiEvent.PakMaxInstallationLimit(updatedInstallations)))
                }
            }else if( updatedInstallationResult is Result.Error){
                updateState(getUiState().copy(event = ActivationCodesUiEvent.ErrorEvent(updatedInstallationResult.error)))
            }

        }
    }

    fun onCodeChanged(code: String) {
        updateState(getUiState().copy(code = code))
    }

    fun onPasswordChanged(password: String) {
        updateState(getUiState().copy(password = password))
    }
}
