/*
 * Checks the account repository against a test server and an in-memory database. Listener events
 * are recorded in order, and a fake documents repository keeps the sync listener handed to it. The
 * tests cover login with loading of installations, a refused login, a server error that ends sync
 * until logout, and the account page request.
 */
package app.annotations.data

import androidx.test.core.app.ApplicationProvider
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentsRepository
import app.api.ApplicationError
import app.di.StoreModule
import app.settings.ReaderData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result2.Result

@RunWith(RobolectricTestRunner::class)
class AccountRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val server = TestServer()
    private val events = mutableListOf<String>()
    private var syncListener: DocumentsRepository.DocumentSyncListener? = null
    private val repository = AccountRepositoryImpl(
        context,
        server.apis.authApi(server.graph),
        server.apis.accountApi(server.graph),
        StoreModule().provideReaderState(context),
        memoryDb(),
        server.tokens,
        fake<DocumentsRepository> { _, args -> syncListener = args[0] as DocumentsRepository.DocumentSyncListener },
        server.dispatcher,
        CoroutineScope(Dispatchers.IO),
    ).apply {
        // Each callback appends one entry, so the list shows which callbacks ran and in what
        // order.
        addListener(object : AccountRepository.AccountListener {
            override suspend fun onLogin() { events += "login" }
            override suspend fun onLogout() { events += "logout" }
            override suspend fun onSyncChanged(synced: Boolean) { events += "sync $synced" }
        })
    }

    @Test
    fun loginStoresTheReaderAndLoadsItsInstallations() = runBlocking {
        server.answers["POST mobile/api/v1/readers/installations"] = 200 to
            """{"installations":[{"installationId":3,"creationTimestamp":1,"platform":"ANDROID","same":true,"name":"n","type":null,"os":"a"}]}"""

        // Login sends the login request, then asks for the installations answered above.
        assertEquals(Result.Success(Unit), repository.login("me@example.org", password = "secret"))

        // Both profile fields come from the login name.
        assertEquals(ReaderData("me@example.org", "me@example.org"), repository.observeProfile().first())
        assertTrue(repository.observeSyncEnabled().first())
        // Exactly these two requests, in this order.
        assertEquals(listOf("POST mobile/api/v1/readers/login", "POST mobile/api/v1/readers/installations"), server.paths())
        // The password goes in the body of the first request.
        assertTrue(server.sent[0].second.contains("\"password\":\"secret\""))
        assertEquals(listOf("login"), events)
    }

    @Test
    fun wrongPasswordKeepsNoReader() = runBlocking {
        server.answers["POST mobile/api/v1/readers/login"] = refusal("reader.login.failed")

        // The refusal's code is passed on as the result's error code.
        assertEquals("reader.login.failed", repository.login("me@example.org", password = "wrong").errorCode())
        assertNull(repository.observeProfile().first())
        // A refused login calls no listener.
        assertTrue(events.isEmpty())
    }

    @Test
    fun serverInvalidatingTheReaderEndsSyncUntilLogout() = runBlocking {
        repository.login("me@example.org", password = "secret")
        // The error arrives through the shared dispatcher, not as the answer to a request.
        server.dispatcher.dispatch(ApplicationError.ApiError("reader.is.blocked", null))

        // The flag changes asynchronously, so the test waits up to five seconds for it.
        withTimeout(5000) { repository.observeSyncEnabled().first { !it } }
        assertEquals("reader.is.blocked", repository.observeAccount().first()?.code)
        // the listeners hear of it after the flag has changed
        withTimeout(5000) { while (events.size < 2) delay(10) }
        assertEquals(listOf("login", "sync false"), events)

        // refreshSession still succeeds here, ending the session for the blocked reader.
        assertEquals(Result.Success(Unit), repository.refreshSession())
        assertNull(repository.observeProfile().first())
        assertEquals("logout", events.last())
    }

    @Test
    fun accountPageIsAskedForInTheGivenLanguage() = runBlocking {
        repository.login("me@example.org", password = "secret")
        server.answers["POST mobile/api/v1/readers/accountPage"] = 200 to """{"url":"https://app.example/account"}"""

        assertEquals(Result.Success("https://app.example/account"), repository.getLoginUrl("DE"))
        // The language is sent as the localization field of the account page request.
        assertTrue(server.sent.last().second.contains("\"localization\":\"DE\""))
    }
}
