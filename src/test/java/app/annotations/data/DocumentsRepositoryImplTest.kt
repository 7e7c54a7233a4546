/*
 * Runs a full library sync through SyncLibraryUseCase against LibraryServer routes and checks what
 * DocumentsRepositoryImpl then stores. The repository gets the real DocumentFilesRepositoryImpl
 * and in-memory database, while preferences, settings, installations and the account are answering
 * proxies with fixed flows or results. The sync reads three routes: the library listing of
 * documents, versions and categories, then the metadata of the documents and of the versions,
 * whose ids 3 and 5 match the listing.
 */
package app.annotations.data

import app.annotations.domain.AccountRepository
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.SettingsDao
import app.settings.UserPreferences
import app.sync.SyncLibraryUseCase
import dagger.Lazy
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import result2.Result

@RunWith(RobolectricTestRunner::class)
class DocumentsRepositoryImplTest {
    private val server = LibraryServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The same proxy goes to the repository through Lazy and to the use case directly. It reports
     * no installations and answers refreshInstallation with Success.
     */
    private val installations = answering<InstallationRepository>(
        "observeAllInstallations" to flowOf(emptyList<Any>()),
        "observeHasInstallation" to flowOf(false),
        "refreshInstallation" to Result.Success(Unit),
    )
    /**
     * The PreferencesRepository proxy has no entries, so every call on it returns Unit.
     */
    private val repository = DocumentsRepositoryImpl(
        server.libraryApi, server.versionApi, server.db,
        DocumentFilesRepositoryImpl(RuntimeEnvironment.getApplication(), server.versionApi, server.db, JsonSerializer(), server.tokens, scope),
        Lazy { answering<PreferencesRepository>() },
        answering<SettingsDao>("observeSummary" to flowOf(UserPreferences())),
        Lazy { installations },
    )
    /**
     * The use case gets the repository under test, so the sync writes into server.db.
     */
    private val syncLibrary = SyncLibraryUseCase(
        scope, repository, installations, server.tokens,
        answering<AccountRepository>("observeAccount" to flowOf(null)),
    )

    @Test
    fun syncStoresTheServersLibrary() = runBlocking {
        server.routes["mobile/api/v1/library"] = """{"paks":[],"verifiedReader":false,
            "categories":[{"id":9,"name":"Recht","orderliness":1}],
            "documents":[{"id":3,"revision":1,"orderliness":0,"categories":[9],"hasProduct":false,"notificationTime":null,
            "versions":[{"id":5,"revision":1,"own":true,"hasProduct":false,"concurrentOnly":false}]}]}""".toByteArray()
        server.routes["mobile/api/v1/documents"] = """[{"id":3,"title":"Doc","titleShort":"D","publisherName":"P",
            "type":"BOOK","language":"de","archive":false,"singleCover":false}]""".toByteArray()
        server.routes["mobile/api/v1/versions"] = """[{"id":5,"title":"Doc 2026","titleShort":"D","editionShort":"26",
            "trial":false,"svgVersion":0,"toSale":false,"toSaleSvg":false,"pod":false,"numberOfPages":1,
            "printShop":false,"publisherName":"P","language":"de","type":"BOOK"}]""".toByteArray()

        // The result carries the library sync outcome and a separate readerError; here the sync is
        // Success(Unit) and there is no reader error.
        val result = syncLibrary()

        assertEquals(Result.Success(Unit), result.librarySyncResult)
        assertNull(result.readerError)
        // observePages gives the stored documents with their metadata title and the version ids
        // from the listing.
        val document = repository.observePages().first().single()
        assertEquals("Doc", document.title)
        assertEquals(listOf(5L), document.versions.map { it.id })
        // Category 9, named Recht in the listing, becomes the only user category.
        assertEquals(listOf("Recht"), server.db.categoriesDao().getUserCategories().first().map { it.name })
    }
}
