/*
 * Drives the document-files repository against LibraryServer's intercepted REST routes and
 * in-memory Room database, following version 5 of document 3 from download to disk. Each test
 * first seeds the database and routes through storeVersion, then calls downloadPages or
 * enqueueDownloads, and then checks the database rows, the repository's own queries and the files
 * under StoragePaths. The assertions come straight after downloadPages, so the tests rely on its
 * work being finished when it returns. The repository and the tests share one IO scope whose
 * SupervisorJob keeps a failing child from cancelling its siblings.
 */
package app.annotations.data

import annotations.converters.StoragePaths
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadState
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DocumentFilesRepositoryImplTest {
    private val server = LibraryServer()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Passed to the repository's constructor and again to every downloadPages call, so all
     * download work runs in this one scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val repository = DocumentFilesRepositoryImpl(
        context, server.versionApi, server.db, JsonSerializer(), server.tokens, scope
    )
    private val pdf = "%PDF-1.4 page 21".toByteArray()

    /**
     * Seeds document 3 and version 5, then routes every endpoint a download reads: the data.json
     * describing one page with id 21 and a 595 by 842 box, the index zip, the page list and the
     * page archive. links is spliced raw into linkInfoList, so it must be empty or a
     * comma-separated run of JSON link objects.
     */
    private fun storeVersion(links: String = "") = runBlocking {
        server.storeVersion()
        server.routes["mobile/api/v1/versions/info"] = server.versionData(
            """{"pagesInfo":[{"box":[0,0,595,842],"id":21}],"linkInfoList":[$links],"tocElements":[],"authorExists":false}"""
        )
        // Keyed for version id 5, the version every test downloads, and holding a single entry
        // named segments_1.
        server.routes["mobile/api/v1/versions/index"] = server.versionIndex(5, mapOf("segments_1" to byteArrayOf(1)))
        server.routes["mobile/api/v1/pages"] = """{"pages":[{"id":21,"number":1}]}""".toByteArray()
        // Keyed for page id 21, the same id the pages list and data.json name. The archive holds
        // the pdf bytes and a words list with the single word "Seite", which the first test reads
        // back.
        server.routes["mobile/api/v1/pages/21"] = server.page(21, pdf, """{"words":[{"w":"Seite","b":[]}]}""")
    }

    @Test
    fun downloadedVersionDecodesToItsPageDataAndIndex() = runBlocking {
        storeVersion()
        repository.downloadPages(scope, 3, 5)

        // The status is Loaded and exactly one page counts as loaded, matching the one entry of
        // the pages route.
        assertEquals(ExtendedLoadingStatus.Loaded, server.db.versionsDao().getDownloadStatus(5).first())
        assertEquals(1, server.db.versionsLoadingDao().getLoadingInfo(5)?.pagesLoaded)
        assertEquals(listOf(21L), repository.getPageStatus(3, 5)?.pagesInfo?.map { it.id })
        val page = repository.loadPageData(3, 5, 21)
        assertArrayEquals(pdf, page.data)
        assertEquals(listOf("Seite"), page.words.map { it.word })
        // The zip entry index/segments_1 lands as segments_1 directly in version 5's cache index
        // directory, so the index/ prefix is dropped when the zip is unpacked.
        assertTrue(StoragePaths.getCacheIndexFile(context, 5).resolve("segments_1").exists())
    }

    @Test
    fun mediaThatFailsToDownloadMarksTheVersionsLoadingError() = runBlocking {
        // the page links media 9, which the server doesn't have (404)
        storeVersion("""{"src":0,"dst":0,"url":"media://9","box":[0,0,10,10],"targetX":0,"targetY":0}""")
        repository.downloadPages(scope, 3, 5)

        // One media link answering 404 marks the whole version as Error. Meanwhile media 9 stays
        // at NONE and the page itself still counts as loaded, with pagesLoaded 1.
        assertTrue(server.db.versionsDao().getDownloadStatus(5).first() is ExtendedLoadingStatus.Error)
        assertEquals(LoadState.NONE, server.db.mediaDao().getMedia(9).loadingStatus)
        assertEquals(1, server.db.versionsLoadingDao().getLoadingInfo(5)?.pagesLoaded)
    }

    @Test
    fun deletedVersionLosesItsFilesAndLoadingState() = runBlocking {
        storeVersion()
        repository.downloadPages(scope, 3, 5)
        // Calling retryPage on a loaded version removes its page archive, its loading row and its
        // cached page status, and sets the status back to None.
        repository.retryPage(3, 5)

        assertEquals(ExtendedLoadingStatus.None, server.db.versionsDao().getDownloadStatus(5).first())
        assertNull(server.db.versionsLoadingDao().getLoadingInfo(5))
        assertFalse(StoragePaths.getPagesArchiveFile(context, 3, 21).exists())
        assertNull(repository.getPageStatus(3, 5))
    }

    @Test
    fun cancellingAFinishedDownloadOnlyTakesItOffTheQueue() = runBlocking {
        storeVersion()
        repository.downloadPages(scope, 3, 5)
        // Right after downloadPages the version is still queued, as the first element of each
        // queue pair.
        assertEquals(listOf(5L), repository.observeDownloadQueue().first().map { it.first.id })
        // cancelPage then removes only the queue entry. The status stays Loaded and the page
        // archive is kept on disk.
        repository.cancelPage(3, 5)

        assertEquals(emptyList<Any>(), repository.observeDownloadQueue().first())
        assertEquals(ExtendedLoadingStatus.Loaded, server.db.versionsDao().getDownloadStatus(5).first())
        assertTrue(StoragePaths.getPagesArchiveFile(context, 3, 21).exists())
    }

    @Test
    fun coversOfDocumentAndVersionAreStoredAndMarkedLoaded() = runBlocking {
        server.storeVersion()
        server.routes["mobile/api/v1/documents/3/cover"] = "doc-cover".toByteArray()
        server.routes["mobile/api/v1/versions/5/cover"] = "version-cover".toByteArray()
        val documents = server.db.documentsDao().getDocuments()
        // enqueueDownloads does its work in the background, so the test waits on the documents
        // flow instead of asserting at once.
        repository.enqueueDownloads(documents.first().map { it.toDto() })

        // Waits at most ten seconds for both the document cover and the version cover to reach
        // LOADED; if that time runs out, withTimeout throws and the test fails.
        withTimeout(10_000) {
            documents.first { list ->
                val document = list.single().toDto()
                document.coverLoadingStatus == LoadState.LOADED && document.versions.single().coverLoadingStatus == LoadState.LOADED
            }
        }
        // Each cover file holds exactly the bytes its route served.
        assertEquals("doc-cover", StoragePaths.getDocumentCoverFile(context, 3).readText())
        assertEquals("version-cover", StoragePaths.getVersionCoverFile(context, 3, 5).readText())
    }
}
