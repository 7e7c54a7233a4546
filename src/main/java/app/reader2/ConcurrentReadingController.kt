/*
 * Tracks how long the activation for the current reader version has left and, near its end, either
 * reports the countdown or asks the repository to purge older installations. onReadingStarted runs
 * a one-second loop only for documents flagged concurrentOnly, and onReadingStopped cancels it.
 * The remaining time, the timer phase and the request state are kept in three flows that uiState
 * combines for the screen. markActive moves the phase from NONE to ACTIVE, which makes the loop
 * send requests on its own instead of only reporting.
 */
package app.reader2

import androidx.lifecycle.viewModelScope
import app.annotations.domain.InstallationRepository
import app.api.ApplicationError
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import result2.Result
import result2.onFailure
import kotlin.math.max

class ConcurrentReadingController(
    private val viewModel: ReaderViewModel,
    private val activationCodesRepository: InstallationRepository,
) {

    companion object {}

    enum class TimerPhase {
        NONE,
        NONE_REPORTED,
        ACTIVE,
    }

    sealed class ExtendState {
        object Inactive : ExtendState()
        object Requesting : ExtendState()
        data class Fail(val error: ApplicationError) : ExtendState()
    }

    sealed class ConcurrentUiState {
        object Hidden : ConcurrentUiState()
        object Idle : ConcurrentUiState()
        data class Expiring(val secondsLeft: Int) : ConcurrentUiState()
        data class FailedToExtend(val error: ApplicationError) : ConcurrentUiState()
    }

    private var timerJob: Job? = null

    /**
     * Emits only when the date for viewModel.versionId changes, and null when there is no entry.
     */
    private val activationDates = activationCodesRepository
        .observeInstallDates()
        .map { datesMap -> datesMap[viewModel.versionId] }
        .distinctUntilChanged()

    private val remainingMillis = MutableStateFlow(0L)

    private val timerPhase = MutableStateFlow(TimerPhase.NONE)

    private val requestState = MutableStateFlow<ExtendState>(ExtendState.Inactive)

    private suspend fun onTimerTick() {
        val activationDate = activationDates.first()
        // A missing date counts as time 0, so the remaining value goes negative.
        remainingMillis.value = (activationDate?.time ?: 0L) - System.currentTimeMillis()

        // Ticks return early while more than 16 s are left: a date 20 s ahead gives 20000 and
        // returns.
        if (remainingMillis.value > 16000L) return
        when (timerPhase.value) {
            // A request starts only when the state is Inactive, so a pending request or a stored
            // Fail stops repeats.
            TimerPhase.ACTIVE -> if (requestState.value == ExtendState.Inactive) {
                requestConcurrentReading()
            }
            // Reported only once, and uiState then shows the countdown.
            TimerPhase.NONE -> timerPhase.value = TimerPhase.NONE_REPORTED
            else -> {}
        }
    }

    /**
     * Success resets the phase to NONE and the state to Inactive. An error keeps Fail until the
     * next success.
     */
    private suspend fun requestConcurrentReading(): Result<Unit> {
        requestState.value = ExtendState.Requesting
        val result = activationCodesRepository.purgeInstallationsOlderThan(viewModel.versionId)
        when (result) {
            is Result.Success -> {
                timerPhase.value = TimerPhase.NONE
                requestState.value = ExtendState.Inactive
            }
            is Result.Error -> {
                requestState.value = ExtendState.Fail(result.error)
            }
        }
        return result
    }

    fun launchConcurrentReadingRequest() {
        viewModel.viewModelScope.launch {
            requestConcurrentReading()
        }
    }

    fun onReadingStarted() {
        // Cancelling first keeps a single loop running.
        timerJob?.cancel()
        timerJob = viewModel.viewModelScope.launch {
            val isConcurrentOnly = viewModel
                .documentRepository
                .observeDocument(viewModel.versionId)
                .first()
                ?.concurrentOnly ?: return@launch

            if (!isConcurrentOnly) return@launch

            // With no time known yet (remainingMillis starts at 0), a request runs at once, and a
            // failure leaves the loop unstarted.
            if (timerPhase.value == TimerPhase.NONE && remainingMillis.value <= 0) {
                requestConcurrentReading().onFailure {
                    return@launch
                }
            }

            // Runs until the job or the viewModelScope is cancelled.
            while (true) {
                onTimerTick()
                delay(1000)
            }
        }
    }

    fun onReadingStopped() {
        timerJob?.cancel()
        timerJob = null
    }

    val uiState: StateFlow<ConcurrentUiState> = combine(
        remainingMillis,
        timerPhase,
        requestState
    ) { millis, phase, request ->
        if (request is ExtendState.Fail) {
            return@combine ConcurrentUiState.FailedToExtend(request.error)
        }

        val isRequesting = request == ExtendState.Requesting
        when (phase) {
            TimerPhase.NONE, TimerPhase.ACTIVE -> ConcurrentUiState.Idle
            TimerPhase.NONE_REPORTED -> {
                // Integer division truncates, so 15999 ms shows 15 s, and past times clamp to 0.
                val seconds = max(0L, millis / 1000).toInt()
                // At zero, a pending request keeps Expiring(0) shown. Otherwise the countdown is
                // hidden.
                if (seconds <= 0 && !isRequesting) {
                    ConcurrentUiState.Hidden
                } else {
                    ConcurrentUiState.Expiring(seconds)
                }
            }
        }
    }
        .stateIn(
            viewModel.viewModelScope,
            SharingStarted.Eagerly,
            ConcurrentUiState.Idle
        )

    fun markActive() {
        // Only NONE changes, so NONE_REPORTED stays as it is.
        if (timerPhase.value == TimerPhase.NONE) {
            timerPhase.value = TimerPhase.ACTIVE
        }
    }
}
