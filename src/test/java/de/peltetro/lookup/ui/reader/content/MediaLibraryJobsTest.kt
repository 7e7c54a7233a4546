package de.peltetro.lookup.ui.reader.content

import androidx.lifecycle.SavedStateHandle
import app.annotation.DownloadStatus
import app.annotation.SearchItem
import app.annotations.data.MediaLibraryRepositoryImpl
import app.annotations.data.memoryDb
import de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaDetailsState
import de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaFileViewModel
import de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaFolderTeaserViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import app.annotation.Document2
import app.annotation.DocumentVersionExtended
import app.annotations.data.DocumentFilesRepositoryImpl
import app.annotations.data.DocumentsRepositoryImpl
import app.annotations.data.answering
import app.annotations.domain.AccountRepository
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.SettingsDao
import app.medialibrary.MediaLibraryTab
import app.medialibrary.MediaLibraryViewModel
import app.settings.Theme
import app.settings.UserPreferences
import app.sync.SyncLibraryUseCase
import dagger.Lazy
import json.JsonSerializer
import kotlinx.coroutines.flow.flowOf
import theme.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import result2.Result
import stubs.server.ContentServer

/** The media library of version 11 from the stand-in server, through the repository and the detail/teaser view models. */
@RunWith(RobolectricTestRunner::class)
class MediaLibraryJobsTest {
    private val server = ContentServer(0).start()
    private val device = ContentDevice(server)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val db = memoryDb()
    private val repo = MediaLibraryRepositoryImpl(
        device.apis.mediaApi(device.graph), server.root, db.downloadsDao(), RuntimeEnvironment.getApplication(),
        device, device, scope,
    )

    @After
    fun stop() { scope.cancel(); server.stop() }

    private fun <T> Result<T>.value(): T = (this as Result.Success).value

    @get:Rule
    val rule = createComposeRule()

    /** Document 1 and version 11 as the library sync stores them from the stand-in server. */
    private fun syncedVersion(): Pair<Document2, DocumentVersionExtended> = runBlocking {
        val installations = answering<InstallationRepository>(
            "observeAllInstallations" to flowOf(emptyList<Any>()), "observeHasInstallation" to flowOf(false),
            "refreshInstallation" to Result.Success(Unit),
        )
        val api = device.apis
        val documents = DocumentsRepositoryImpl(
            api.libraryApi(device.graph), api.versionApi(device.graph), db,
            DocumentFilesRepositoryImpl(RuntimeEnvironment.getApplication(), api.versionApi(device.graph), db, JsonSerializer(), device, scope),
            Lazy { answering<PreferencesRepository>() }, answering<SettingsDao>("observeSummary" to flowOf(UserPreferences())),
            Lazy { installations },
        )
        SyncLibraryUseCase(scope, documents, installations, device, answering<AccountRepository>("observeAccount" to flowOf(null)))()
        documents.observePage(1).first()!! to documents.loadDocumentInfo(11)!!
    }

    @Test
    fun mediaTabBrowsesTheTreeAndSearches() {
        val (document, version) = syncedVersion()
        val model = MediaLibraryViewModel(document, version, null, repo, RuntimeEnvironment.getApplication())
        rule.setContent { AppTheme(Theme.LIGHT) { MediaLibraryTab(rememberNavController(), model) } }
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Arbeitshilfen").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Arbeitshilfen").performClick()
        rule.onNodeWithText("Merkblatt Löschmittel").assertExists()

        // Search, as the tab's view model asks the repository for it
        assertEquals(listOf(502L), runBlocking { repo.search(version.id, "atemschutz") }.value().map { it.id })
    }

    @Test
    fun fileDetailsLoad_andADownloadIsRecordedThenCancelled() {
        val model = MediaFileViewModel(repo, SavedStateHandle(mapOf("version_id" to 11L, "file_id" to 501L)))
        awaitMain { model.uiState.value.metadataState is MediaDetailsState.LoadSuccess }
        val file = (model.uiState.value.metadataState as MediaDetailsState.LoadSuccess).metadata as SearchItem.FileItem
        assertEquals("Merkblatt Löschmittel", file.title)

        model.downloadFile()
        awaitMain { model.uiState.value.download != null }
        assertEquals(501L to DownloadStatus.IN_PROGRESS, model.uiState.value.download!!.let { it.fileId to it.status })

        model.cancelDownload()
        awaitMain { runBlocking { db.downloadsDao().getDownloadsFlow().first().isEmpty() } }
    }

    @Test
    fun folderTeaserLoadsAfterItsDelay() {
        val model = MediaFolderTeaserViewModel(
            repo, SavedStateHandle(mapOf("version_id" to 11L, "folder_id" to 1L, "title" to "Arbeitshilfen", "teaser" to true))
        )
        assertTrue(model.getState().isLoading)
        awaitMain { !model.getState().isLoading }
        assertTrue(model.getState().teaserData!!.contains("Arbeitshilfen"))
    }
}
