/*
 * Checks RegistrationRepositoryImpl against TestServer's recorded requests, a real token DataStore
 * from StoreModule and an in-memory database. The preferences fake keeps the sent push token in
 * sentToken and serves it back through observeSettings, so the repository sees its own earlier
 * writes; any other preferences call fails the test. Each test sets answers, calls the repository,
 * then inspects the result, the token store and server.sent.
 */
package app.annotations.data

import androidx.test.core.app.ApplicationProvider
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.di.StoreModule
import app.settings.AppState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result2.Result

@RunWith(RobolectricTestRunner::class)
class RegistrationRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val server = TestServer()
    private val tokenStore = StoreModule().provideApiTokensState(context)
    private var sentToken: String? = null
    /**
     * observeSettings builds a new AppState on each call, so it shows sentToken as it is at that
     * moment.
     */
    private val preferences = fake<PreferencesRepository> { name, args ->
        when (name) {
            "observeSettings" -> flowOf(AppState(sentFcmToken = sentToken))
            "setSentFcmToken" -> sentToken = args[0] as String
            else -> error("unexpected $name")
        }
    }
    private val repository = RegistrationRepositoryImpl(
        context,
        server.apis.syncApi(server.graph),
        server.apis.libraryApi(server.graph),
        tokenStore,
        memoryDb(),
        preferences,
        fake<InstallationRepository>(),
        server.tokens,
    )

    @Test
    fun registeringTheInstallationStoresItsToken() = runBlocking {
        server.answers["POST mobile/api/v1/installations"] = 200 to """{"token":"tok-1"}"""

        // getCurrentLanguage posts the installation, returns the token from the answer and stores
        // it as the registration token. The only request body names platform ANDROID and type
        // phone.
        assertEquals(Result.Success("tok-1"), repository.getCurrentLanguage())
        assertEquals("tok-1", tokenStore.data.first().registrationToken)
        val body = server.sent.single().second
        assertTrue(body, body.contains("\"platform\":\"ANDROID\"") && body.contains("\"type\":\"phone\""))
    }

    @Test
    fun pushTokenIsSentOnceAndKeptAsTheSentToken() = runBlocking {
        // The first attempt is refused with code installation.unknown, and sentToken stays null.
        server.answers["PUT mobile/api/v1/installations/deviceToken"] = refusal("installation.unknown")
        assertEquals("installation.unknown", repository.setTargetLanguage("push-1").errorCode())
        assertNull(sentToken)

        server.answers.clear()
        // After clear, unanswered calls get 200, so this call succeeds and records push-1. The
        // repeat with the same token adds no request, leaving the refused call and this one in
        // sent.
        assertEquals(Result.Success(Unit), repository.setTargetLanguage("push-1"))
        assertEquals("push-1", sentToken)
        assertEquals(Result.Success(Unit), repository.setTargetLanguage("push-1"))
        assertEquals(2, server.sent.size)
    }

    @Test
    fun unknownVersionGetsNoVersionToken() = runBlocking {
        // Version 99 is absent from the empty database: fetchTranslation fails and nothing is
        // cached, without any request being sent.
        assertTrue(repository.fetchTranslation(99) is Result.Error)
        assertNull(repository.getCachedTranslation(99))
        assertTrue(server.sent.isEmpty())
    }
}
