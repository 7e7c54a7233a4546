/*
 * Tests the preference-backed repositories on real DataStores in temporary files:
 * AppStateRepositoryImpl's rate-us counters and logout handling, UserPreferencesRepositoryImpl's
 * theme, and ReaderBackNavigationRepositoryImpl's back stack. Collaborators are reflection stubs
 * that answer a few method names and give null for everything else. The account and document-store
 * stubs capture the listeners the repository registers, so tests can fire logout or completion
 * events by hand. The back-navigation test runs under runTest, so its fifteen-second timer passes
 * in virtual time.
 */
package app.annotations.data

import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import app.annotations.domain.AccountRepository
import app.annotations.domain.AnalyticsEvent
import app.annotations.domain.DocumentStore
import app.annotations.domain.LastPosition
import app.annotations.domain.PreferencesRepository
import app.serializers.ProfileSerializer
import app.serializers.SessionSerializer
import app.settings.ClientStateLocal
import app.settings.Theme
import app.sync.PreferencesObserver
import app.sync.PreferencesUpdater
import java.lang.reflect.Proxy
import java.nio.file.Files
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An interface of which the test answers only the calls it names; every other call gives null. */
internal inline fun <reified T> stub(crossinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args ?: emptyArray())
    } as T

/**
 * Every store gets a new temporary directory, so no state carries over between stores or tests.
 */
internal fun <T> fileStore(serializer: Serializer<T>): DataStore<T> =
    DataStoreFactory.create(serializer) { Files.createTempDirectory("store").resolve("store.json").toFile() }

/** An account whose sync is on; its listener is kept in [listeners]. */
internal fun syncingAccount(listeners: MutableList<AccountRepository.AccountListener> = mutableListOf()) =
    stub<AccountRepository> { name, args ->
        when (name) {
            "observeSyncEnabled" -> flowOf(true)
            "addListener" -> listeners.add(args[0] as AccountRepository.AccountListener).let { null }
            else -> null
        }
    }

@RunWith(RobolectricTestRunner::class)
class PreferencesRepositoriesTest {
    private val accountListeners = mutableListOf<AccountRepository.AccountListener>()
    /**
     * Filled once the repository registers its completion listener; the tests call
     * onImportFinished on it to count created annotations.
     */
    private var annotationCreated: DocumentStore.DocumentCompletionListener? = null
    private val appState = AppStateRepositoryImpl(
        fileStore(ProfileSerializer),
        syncingAccount(accountListeners),
        stub { name, args ->
            if (name == "registerCompletionListener") annotationCreated = args[0] as DocumentStore.DocumentCompletionListener
            null
        },
    )

    @Test
    fun rateUsIsDueAfterTwentyLaunchesAndThreeAnnotationsUntilShown() = runBlocking {
        // Twenty launches and two completions are not enough. The third completion turns
        // observeNotificationsEnabled true, and RATE_US_SHOWN turns it false again.
        repeat(20) { appState.trackEvent(AnalyticsEvent.APP_LAUNCHED) }
        repeat(2) { annotationCreated!!.onImportFinished() }
        assertFalse(appState.observeNotificationsEnabled().first())

        annotationCreated!!.onImportFinished()
        assertTrue(appState.observeNotificationsEnabled().first())

        appState.trackEvent(AnalyticsEvent.RATE_US_SHOWN)
        assertFalse(appState.observeNotificationsEnabled().first())
    }

    @Test
    fun rateUsShownWhileSyncIsOffIsNotOfferedAgain() = runBlocking {
        // Sync starts off, so the RATE_US_SHOWN event below is recorded while sync is off.
        val syncOn = MutableStateFlow(false)
        val state = AppStateRepositoryImpl(
            fileStore(ProfileSerializer), stub { name, _ -> if (name == "observeSyncEnabled") syncOn else null }, stub { _, _ -> null },
        )
        state.trackEvent(AnalyticsEvent.RATE_US_SHOWN)
        syncOn.value = true
        // Even after the 20 launches and 3 created annotations that made it due in the test above,
        // nothing is offered.
        repeat(20) { state.trackEvent(AnalyticsEvent.APP_LAUNCHED) }
        repeat(3) { state.trackEvent(AnalyticsEvent.ANNOTATION_CREATED) }
        assertFalse(state.observeNotificationsEnabled().first())
    }

    @Test
    fun logoutDropsClientStateAndCountersAndInvalidatesTheLibrary() = runBlocking {
        // Seeds a client state and a launch so that logout has something to clear.
        appState.setDisplayMode(ClientStateLocal("{}", 5))
        appState.trackEvent(AnalyticsEvent.APP_LAUNCHED)
        var changes = 0
        appState.addChangeListener(object : PreferencesRepository.PreferenceChangeListener {
            override suspend fun onChanged() {
                changes++
            }
        })

        // The repository added exactly one account listener; calling onLogout on it plays the
        // account logging out.
        accountListeners.single().onLogout()

        val state = appState.observeSettings().first()
        assertNull(state.clientState)
        assertEquals(0, state.rateUsState.appLaunchTimes)
        assertTrue(state.isLibraryInvalidated)
        // The change listener fires exactly once for the logout.
        assertEquals(1, changes)
    }

    @Test
    fun chosenThemeIsStoredAndObserved() = runBlocking {
        val settings = UserPreferencesRepositoryImpl(fileStore(SessionSerializer))
        // An empty store yields SYSTEM before any update.
        assertEquals(Theme.SYSTEM, PreferencesObserver(settings).getPreferencesFlow().first().themeMode)

        PreferencesUpdater(settings).updatePreferences(Theme.DARK)

        assertEquals(Theme.DARK, PreferencesObserver(settings).getPreferencesFlow().first().themeMode)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun backGoesToThePushedPositionAndTheStackClearsAfterFifteenSeconds() = runTest {
        val back = ReaderBackNavigationRepositoryImpl(backgroundScope)
        // The search hit differs from the position pushed later only in its last value, 4 against
        // 9.
        val searchHit = LastPosition(1, 11, 4)
        // Search saves the position; the reader, now on another page, pushes it.
        back.selectItem(searchHit)
        back.deselectItem(back.getActiveItem()!!)
        back.selectItem(null)
        back.deselectItem(LastPosition(1, 11, 9))

        // After deselectAll the active item is the last deselected position, the one ending in 9,
        // and the selection still holds the search hit.
        back.deselectAll()
        assertEquals(LastPosition(1, 11, 9), back.observeActiveItem().first())
        assertEquals(listOf(searchHit), back.observeSelection().first())

        // 15_001 ms is one past fifteen seconds, so the timer running in backgroundScope has
        // already emptied the selection.
        advanceTimeBy(15_001)
        assertTrue(back.observeSelection().first().isEmpty())
    }
}
