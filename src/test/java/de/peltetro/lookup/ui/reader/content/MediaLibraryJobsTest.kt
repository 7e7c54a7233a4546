package de.peltetro.lookup.ui.reader.content

import androidx.lifecycle.SavedStateHandle
import app.annotation.DownloadStatus
import app.annotation.FileNode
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

    @Test
    fun treeAndSearchCome_fromTheServer() = runBlocking<Unit> {
        assertTrue(repo.treeExists(11).value())
        val folder = repo.getTree(11).value().items.single() as FileNode.Folder
        assertEquals("Arbeitshilfen" to listOf(501L, 502L), folder.name to folder.children.map { it.id })
        assertEquals(listOf(502L), repo.search(11, "atemschutz").value().map { it.id })
        assertEquals(501L, repo.getFileId(11, "merkblatt-loeschmittel").value())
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
