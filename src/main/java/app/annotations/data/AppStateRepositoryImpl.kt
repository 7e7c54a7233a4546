/*
 * Keeps app-wide settings in a DataStore of AppState, and each setter rewrites one or a few fields
 * through updateData. The constructor subscribes to account events and document import completion,
 * so logins, logouts, account deletion and finished imports write back into the stored state.
 * trackEvent advances the rate-us counters, and observeNotificationsEnabled reads them back as a
 * flow that maps every AppState emission to a show-prompt flag. Registered change listeners are
 * called after each account event and after setAnalyticsEnabled(true).
 */
package app.annotations.data

import android.util.Log
import androidx.datastore.core.DataStore
import app.annotations.domain.AccountRepository
import app.annotations.domain.AnalyticsEvent
import app.annotations.domain.DocumentStore
import app.annotations.domain.PreferencesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import app.settings.AppState
import app.settings.ClientStateLocal
import app.settings.LegalDocumentsConfig
import app.settings.RateUsState

/**
 * When rateUsEnabled is false, trackEvent never changes the stored counters.
 */
class AppStateRepositoryImpl(
    private val appStateStore: DataStore<AppState>,
    private val accountRepository: AccountRepository,
    annotationsRepository: DocumentStore,
    private val rateUsEnabled: Boolean = true
) : PreferencesRepository {

    /**
     * Each finished import is counted as one created annotation for the rate-us counters.
     */
    init {
        accountRepository.addListener(AccountEventHandler())
        annotationsRepository.registerCompletionListener(object : DocumentStore.DocumentCompletionListener {
            override suspend fun onImportFinished() {
                trackEvent(AnalyticsEvent.ANNOTATION_CREATED)
            }
        })
    }

    /**
     * Wraps observeSettings, so each DataStore emission yields exactly one Boolean, and nothing is
     * read until a collector subscribes.
     */
    private val rateUsFlow: Flow<Boolean> = RateUsFlow(observeSettings())
    /**
     * Listeners are called in the order they were added; adding the same handler twice makes it
     * run twice, and -= removes only one occurrence.
     */
    private val handlers = mutableListOf<PreferencesRepository.PreferenceChangeListener>()

    override suspend fun savePreferences(legalDocuments: LegalDocumentsConfig) {
        appStateStore.updateData { state ->
            state.copy(legalDocumentsConfig = legalDocuments)
        }
    }

    /**
     * Only the create-annotation alert flag for unauthorized users is cleared; every other field
     * is kept.
     */
    override suspend fun resetPreferences() {

        appStateStore.updateData { state ->
            state.copy(showCreateAnnotationAlertForUnauthorizedUser = false)
        }
    }

    override suspend fun setNotificationsEnabled(isNewsLoaded: Boolean) {
        appStateStore.updateData { state ->
            state.copy(isNewsLoaded = isNewsLoaded)
        }
    }

    override suspend fun setDisplayMode(clientState: ClientStateLocal?) {
        appStateStore.updateData { state ->
            state.copy(clientState = clientState)
        }
    }

    override suspend fun setSentFcmToken(sentFcmToken: String) {
        appStateStore.updateData { state ->
            state.copy(sentFcmToken = sentFcmToken)
        }
    }

    override fun addChangeListener(handler: PreferencesRepository.PreferenceChangeListener) {
        handlers += handler
    }

    override fun removeChangeListener(handler: PreferencesRepository.PreferenceChangeListener) {
        handlers -= handler
    }

    /**
     * Returns the rate-us flag flow built in RateUsFlow, not a notifications value from AppState.
     */
    override fun observeNotificationsEnabled(): Flow<Boolean> {

        return rateUsFlow
    }

    override fun observeSettings(): Flow<AppState> {

        return appStateStore.data
    }

    /**
     * Guards run in order: the feature switch first, then sync must be enabled for every event
     * except RATE_US_SHOWN, then nothing changes once the prompt has been shown, so the counters
     * freeze after that.
     */
    override suspend fun trackEvent(event: AnalyticsEvent) {
        if (!rateUsEnabled) return
        if (event != AnalyticsEvent.RATE_US_SHOWN && accountRepository.observeSyncEnabled().first().not()) return
        if (observeSettings().first().rateUsState.isRateUsShown) return

        appStateStore.updateData { state ->
            val rateUsState = state.rateUsState

            state.copy(
                rateUsState = when (event) {
                    // An example: appLaunchTimes of 19 becomes 20 here, which meets the launch
                    // threshold in RateUsFlowCollector.
                    AnalyticsEvent.APP_LAUNCHED -> rateUsState.copy(
                        appLaunchTimes = rateUsState.appLaunchTimes + 1
                    )

                    AnalyticsEvent.ANNOTATION_CREATED -> rateUsState.copy(
                        annotationsCreatedCount = rateUsState.annotationsCreatedCount + 1
                    )

                    AnalyticsEvent.RATE_US_SHOWN -> rateUsState.copy(
                        isRateUsShown = true
                    )
                }
            )
        }


    }

    /**
     * Despite its name, this only stamps the current wall-clock time into
     * socialNetworksUpdateTimestamp.
     */
    override suspend fun clearPreferences() {
        appStateStore.updateData { state ->

            state.copy(
                    socialNetworksUpdateTimestamp = System.currentTimeMillis()
                )
        }
    }

    override suspend fun setAnalyticsEnabled(invalidated: Boolean) {
        appStateStore.updateData { state ->
            state.copy(isLibraryInvalidated = invalidated)
        }

        // Listeners are notified only after the write has finished, and only when invalidated is
        // true.
        if (invalidated) {
            handlers.forEach { it.onChanged() }
        }
    }

    inner class AccountEventHandler : AccountRepository.AccountListener {
        override suspend fun onLogout() {
            // A new RateUsState keeps only isRateUsShown, so a prompt that was already shown stays
            // suppressed and the other rate-us fields take their defaults.
            appStateStore.updateData { state ->
                state.copy(
                    clientState = null,
                    isLibraryInvalidated = true,
                    rateUsState = RateUsState(isRateUsShown = state.rateUsState.isRateUsShown)
                )
            }

            handlers.forEach { it.onChanged() }
        }

        /**
         * Login marks the library invalidated before listeners are told.
         */
        override suspend fun onLogin() {
            appStateStore.updateData { state ->
                state.copy(isLibraryInvalidated = true)
            }
            handlers.forEach { it.onChanged() }
        }

        /**
         * Same invalidate-then-notify order as onLogin.
         */
        override suspend fun onDeleteAccount() {
            appStateStore.updateData { state ->
                state.copy(isLibraryInvalidated = true,)
            }
            handlers.forEach { it.onChanged() }
        }
    }

    // Emits whether the rate-us prompt should be shown for each app state.
    private class RateUsFlow(private val upstream: Flow<AppState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            upstream.collect(RateUsFlowCollector(collector))
        }

        private class RateUsFlowCollector(
            private val downstream: FlowCollector<Boolean>
        ) : FlowCollector<AppState> {
            /**
             * An example: if the prompt was not shown, with 20 launches and 3 annotations, true is
             * emitted; with 19 launches or 2 annotations, false is emitted.
             */
            override suspend fun emit(value: AppState) {
                Log.d("ShowRateUsFlow", value.rateUsState.toString())
                downstream.emit(
                    !value.rateUsState.isRateUsShown &&
                        value.rateUsState.appLaunchTimes >= 20 &&
                        value.rateUsState.annotationsCreatedCount >= 3
                )
            }
        }
    }
}
