package de.peltetro.lookup.ui.reader

import android.net.Uri
import annotations.converters.StoragePaths
import app.annotations.data.TriState
import app.reader2.PlaybackState
import app.api.ApplicationError
import app.reader2.ConcurrentReadingController.ConcurrentUiState
import app.settings.SearchMode
import app.settings.SearchScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The reader's view model over the real repositories, on sample version 11 (3 pages) of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ReaderViewModelTest {
    private val kit = ReaderKit().apply { download(1, 11) }

    @After
    fun close() = kit.close()

    private fun open(page: Int? = null, searchNavigation: Boolean = false): Pair<ReaderViewModel, DocumentLoadState.DocumentLoaded> {
        val vm = kit.reader(1, 11, page, searchNavigation)
        return vm to kit.awaitMain { vm.documentLoadState as? DocumentLoadState.DocumentLoaded }
    }

    @Test
    fun opensAtTheSavedLastPageOrTheGivenOneAndSavesThePageTurnedTo() {
        val (vm, loaded) = open()
        assertEquals(listOf(3, 0), listOf(loaded.pageCount, loaded.initPage))
        assertEquals(3, loaded.versionData.pagesInfo.size)

        vm.saveLastPage(2)
        kit.awaitMain { runBlocking { kit.documents.loadDocumentInfo(11) }?.lastPage?.takeIf { it == 2 } }
        assertEquals(2, open().second.initPage)
        assertEquals(1, open(page = 1).second.initPage)

        vm.toggleAnnotations()
        assertFalse((vm.documentLoadState as DocumentLoadState.DocumentLoaded).showAnnotations)
        // The stand-in's version has a media library
        vm.checkMediaLibraryExists()
        kit.awaitMain { (vm.documentLoadState as DocumentLoadState.DocumentLoaded).mediaLibraryExists.takeIf { it == TriState.TRUE } }
    }

    @Test
    fun readingStatisticsAreRecordedPerPageAndSent() = runBlocking<Unit> {
        val (vm, _) = open()
        vm.statisticsController.onPageChanged(0)
        vm.statisticsController.onPageChanged(1)
        vm.statisticsController.stopReading()
        // "version opened" and the seconds of the two pages
        kit.awaitMain { runBlocking { kit.db.attachmentsDao().getAllAttachmentEntities() }.takeIf { it.size == 3 } }

        kit.statistics.deleteAll()
        assertEquals(3, kit.server.services.statistics.values.single().sumOf { it.size })
        assertEquals(0, kit.db.attachmentsDao().getAllAttachmentEntities().size)
    }

    @Test
    fun concurrentReadingSlotRefusedByTheServerEndsInTheFailedDialog() {
        val (vm, _) = open()
        vm.concurrentReadingController.launchConcurrentReadingRequest()
        val failed = kit.awaitMain { vm.concurrentReadingController.uiState.value as? ConcurrentUiState.FailedToExtend }
        assertEquals("pak.not.found", (failed.error as ApplicationError.ApiError).code)
    }

    @Test
    fun searchHitsOfTheVersionAreSteppedThrough() = runBlocking<Unit> {
        kit.search.search("Wasser", SearchMode.SMART, SearchScope.DOCUMENT, 1, 11)
        val (vm, _) = open(searchNavigation = true)
        val results = vm.searchResultsController
        kit.awaitMain { results.uiState.value.takeIf { it.isEnabled && it.searchResults.isNotEmpty() } }
        results.selectNext()
        val event = kit.awaitMain { results.uiState.value.navigationEvent }
        assertEquals(results.uiState.value.searchResults.first().pageNumber - 1, event.pageIndex)
    }

    @Test
    fun embeddedAudioOfAPageLinkPlaysPausesAndStops() {
        val (vm, _) = open()
        // The version's media file as its download stores it; the device's player knows its length
        val file = StoragePaths.getMediaFile(kit.app, 1, 7).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(8)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kit.app, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(3000, 0))
        val audio = vm.audioPlayer

        audio.play(7)
        assertEquals(PlaybackState.Active(isInProgress = true), audio.getState())
        audio.togglePlayPause()
        assertEquals(PlaybackState.Active(isInProgress = false), audio.getState())
        audio.stop()
        assertEquals(PlaybackState.Idle, audio.getState())
    }
}
