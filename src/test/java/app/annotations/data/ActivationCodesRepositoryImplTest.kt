/*
 * Tests a repository that activates codes through login and logout calls to a test server, keeps
 * them in a memory database and serves them as flows. Before each call a test sets the server's
 * answer for a path in `answers`, as a status paired with a JSON body. It then checks the stored
 * state through the repository's flows and the requests the server recorded in `sent` and
 * `paths()`. The account repository is built by `fake`; its lambda answers each method by name,
 * and it reports the reader as not logged in.
 */
package app.annotations.data

import app.annotations.domain.AccountRepository
import app.api.ApplicationError
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result2.Result
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ActivationCodesRepositoryImplTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh server and
     * repository and no stored codes or recorded requests carry over.
     */
    private val server = TestServer()
    /**
     * Calls other than `addListener` and `observeLoggedIn` get a flow of null from the lambda.
     */
    private val repository = ActivationCodesRepositoryImpl(
        server.apis.documentApi(server.graph),
        server.apis.pakApi(server.graph),
        server.apis.libraryApi(server.graph),
        memoryDb(),
        fake<AccountRepository> { name, _ ->
            when (name) {
                "addListener" -> Unit
                "observeLoggedIn" -> flowOf(false)
                else -> flowOf(null)
            }
        },
    )

    /**
     * Reads `observeAllInstallations`, not `observeInstallations`, so an empty list means no code
     * is stored at all.
     */
    private suspend fun codes() = repository.observeAllInstallations().first().map { it.code }

    @Test
    fun activatedCodeIsStoredAndDeactivatingDeletesIt() = runBlocking {
        server.answers["POST mobile/api/v1/paks/login"] = 200 to """{"readerBinding":false}"""

        // With a 200 answer the call returns `Success(false)` and stores the code, as the next
        // lines read back.
        assertEquals(Result.Success(false), repository.hasInstallation("CODE-1", "pass"))
        val pak = repository.observeInstallation("CODE-1").first()!!
        assertTrue(pak.usable)
        assertEquals(listOf("CODE-1"), repository.observeInstallations().first().map { it.code })
        // A usable code is not activated a second time.
        assertEquals(Result.Error(ApplicationError.PakAlreadyActivatedError), repository.hasInstallation("CODE-1", "pass"))

        // Passing back the stored, usable pak makes `insertInstallation` send the logout request
        // and delete the code locally.
        assertEquals(Result.Success(Unit), repository.insertInstallation(pak))
        assertEquals("POST mobile/api/v1/paks/logout", server.paths().last())
        assertEquals(emptyList<String>(), codes())
    }

    @Test
    fun refusedActivationStoresNothingAndLocalRemovalNeedsNoServer() = runBlocking {
        server.answers["POST mobile/api/v1/paks/login"] = refusal("pak.max.installation.limit")
        // A refused login gives an error whose code is the refusal's key, and nothing is stored.
        assertEquals("pak.max.installation.limit", repository.hasInstallation("CODE-2", null).errorCode())
        assertEquals(emptyList<String>(), codes())

        server.answers["POST mobile/api/v1/paks/login"] = 200 to """{"readerBinding":false}"""
        repository.hasInstallation("CODE-2", null)
        // `saveInstallation` overwrites the stored entry, so `isValid = false` is what the next
        // read returns.
        repository.saveInstallation(repository.observeInstallation("CODE-2").first()!!.copy(isValid = false))
        assertEquals(false, repository.observeInstallation("CODE-2").first()!!.isValid)
        // Request count before the removal; the same count afterwards shows `removeInstallation`
        // made no server call.
        val calls = server.sent.size
        repository.removeInstallation(repository.observeInstallation("CODE-2").first()!!)
        assertEquals(emptyList<String>(), codes())
        assertEquals(calls, server.sent.size)
    }

    @Test
    fun concurrentReadingSlotKeepsItsExpiryPerVersion() = runBlocking {
        server.answers["POST mobile/api/v1/concurrentVersion"] = 200 to """{"expiresAt":123000}"""

        // Posts id 7 and stores the answer's `expiresAt`, 123000 ms, as that id's `Date` in
        // `observeInstallDates`.
        assertEquals(Result.Success(Unit), repository.purgeInstallationsOlderThan(7))
        assertEquals(mapOf(7L to Date(123000)), repository.observeInstallDates().first())
        // `single()` also fails unless exactly one request was sent.
        assertTrue(server.sent.single().second.contains("\"id\":7"))

        server.answers["POST mobile/api/v1/concurrentVersion"] = refusal("version.concurrent.limit")
        // A refusal for id 8 stores nothing for 8, and the entry for 7 is kept.
        assertEquals("version.concurrent.limit", repository.purgeInstallationsOlderThan(8).errorCode())
        assertEquals(setOf(7L), repository.observeInstallDates().first().keys)
    }
}
