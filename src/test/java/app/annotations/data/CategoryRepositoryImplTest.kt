/*
 * Tests the category repository over an in-memory Room database and a session store built by
 * `fileStore`. It also tests the client-state repository, which takes categories from a
 * `ClientStateApi` and sends local changes back. The first test takes names through creation,
 * duplicate refusal, renaming, assignment and deletion. The second uses an inline API that returns
 * a fixed JSON state and records each state it is sent. The second test also checks that each
 * answer's timestamp is stored in the settings of `AppStateRepositoryImpl`.
 */
package app.annotations.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.auth.ClientStateApi
import app.annotations.domain.DocumentStore
import app.api.ApplicationError
import app.remote.dto.ClientStateRequestDTO
import app.remote.dto.ClientStateResponseDTO
import app.remote.dto.TimestampResponseDTO
import app.serializers.ProfileSerializer
import app.serializers.SessionSerializer
import auth2.RequestTag
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result2.Result

@RunWith(RobolectricTestRunner::class)
class CategoryRepositoryImplTest {
    /**
     * `allowMainThreadQueries` because the DAOs are called from `runBlocking` on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val categories = CategoryRepositoryImpl(db, UserPreferencesRepositoryImpl(fileStore(SessionSerializer)))

    @After
    fun close() = db.close()

    @Test
    fun userCategoriesAreCreatedRenamedAssignedAndDeleted() = runBlocking {
        assertEquals(Result.Success(Unit), categories.createSession("Fire"))
        // Creating a second category with the same name returns `DuplicatedCategoryError` carrying
        // that name.
        assertEquals(Result.Error(ApplicationError.DuplicatedCategoryError("Fire")), categories.createSession("Fire"))
        categories.createSession("Water")
        val (fire, water) = categories.observeAllSessions().first()
        // `orderliness` counts up from 1 in creation order.
        assertEquals(listOf(1, 2), listOf(fire.orderliness, water.orderliness))

        // Renaming a category onto an existing name is refused with the same error.
        assertEquals(Result.Error(ApplicationError.DuplicatedCategoryError("Fire")), categories.updateSession(water, "Fire"))
        categories.updateSession(water, "Rescue")

        // Document 5 is assigned to both categories.
        categories.setBookmarks(5, listOf(fire.id, water.id))
        categories.updateProgress(5, fire.id)
        // After `updateProgress(5, fire.id)`, only water's id remains for document 5.
        assertEquals(listOf(water.id), categories.observeBookmarks(5).first())

        categories.endSession(fire)
        // Fire is gone, and the remaining category carries the name Rescue from the rename.
        assertEquals(listOf("Rescue"), categories.observeAllSessions().first().map { it.name })
    }

    @Test
    fun clientStateIsTakenFromTheServerAndLocalChangesAreSentBack() = runBlocking {
        // Each state sent to `updateState`, in call order.
        val sent = mutableListOf<String>()
        val api = object : ClientStateApi {
            override suspend fun getState(timestamp: Long, requestTag: RequestTag) =
                Result.Success(ClientStateResponseDTO("""{"userCategories":[{"name":"Fire","docs":[5]}]}""", 100))

            override suspend fun updateState(request: ClientStateRequestDTO, requestTag: RequestTag) =
                Result.Success(TimestampResponseDTO(200)).also { sent += request.state }
        }
        val appState = AppStateRepositoryImpl(fileStore(ProfileSerializer), syncingAccount(), stub<DocumentStore> { _, _ -> null })
        val clientState = ClientStateRepositoryImpl(categories, appState, syncingAccount(), db, api)

        // `cancelReport` pulls the server state. It creates Fire, assigns document 5 to it and
        // saves timestamp 100 in the app settings.
        assertEquals(Result.Success(Unit), clientState.cancelReport())
        val fire = categories.observeAllSessions().first().single()
        assertEquals("Fire", fire.name)
        assertEquals(listOf(fire.id), categories.observeBookmarks(5).first())
        assertEquals(100L, appState.observeSettings().first().clientState?.timestamp)

        categories.createSession("Water")
        // Sends the current report, which now includes Water, and stores the answer's timestamp
        // 200.
        clientState.submitReport(clientState.observeReport().first())
        // `single()` also checks that exactly one state was sent.
        assertTrue(sent.single().contains("Water"))
        assertEquals(200L, appState.observeSettings().first().clientState?.timestamp)
    }
}
