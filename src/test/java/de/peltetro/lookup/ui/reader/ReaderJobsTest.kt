/*
 * Provides a base class that starts the real app under Robolectric, downloads version 11 of
 * document 1 and opens it in the reader, plus one subclass per reader job. The base class resolves
 * app objects through reflection on the application's generated component. It polls the screen
 * with `until`, which idles the main looper on every try, and it finds unlabelled icon buttons by
 * their position on screen. For tests that must read where the app navigated, `openReader(graph =
 * true)` installs a navigation controller in `nav`, which `reader()`, `openContentFromReader()`
 * and route checks need. Each subclass holds one test or one group of tests, and `close` ends the
 * activity after each test.
 */
package de.peltetro.lookup.ui.reader

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import javax.inject.Provider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import java.nio.ByteBuffer
import java.nio.ByteOrder
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performImeAction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import annotations.converters.StoragePaths
import app.reader.page.PdfViewModel
import app.reader2.PlaybackState
import com.github.barteksc.pdfviewer.f_2
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.PdfWriter
import stubs.server.SampleContent

/** The reader's jobs in the running app: sample version 11 (3 pages) of document 1, downloaded, opened from the library. */
abstract class ReaderJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Set by `openReader`, or by a subclass's own start; `close` checks that it was set before
     * closing it.
     */
    protected lateinit var scenario: ActivityScenario<MainActivity>
    protected val title = "Handbuch der Brandbekämpfung"

    @Suppress("UNCHECKED_CAST")
    protected fun <T> bound(field: String): T {
        val component = (RuntimeEnvironment.getApplication() as LookUpApplication).generatedComponent()
        return (component.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(component) as Provider<T>).get()
    }

    /**
     * Every poll first runs the main looper's pending work, since Robolectric's looper runs
     * nothing by itself. After 30 s, or when the condition throws, the failure is rethrown with
     * the texts of every node that has text, to show what the screen held.
     */
    protected fun until(condition: () -> Boolean) = try {
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    } catch (e: Throwable) {
        val texts = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().map { it.config.getOrNull(SemanticsProperties.Text) }
        throw AssertionError("screen: $texts", e)
    }

    protected fun waitFor(text: String) = until { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    protected fun click(text: String) = rule.onAllNodes(hasText(text)).onFirst().performClick()
    protected fun clickIcon(description: String) = rule.onAllNodes(hasContentDescription(description)).onFirst().performClick()
    /**
     * Resolved through `bound` on every access.
     */
    protected val documents get() = bound<DocumentsRepository>("documentsRepositoryProvider")

    /** Runs a store call off the main thread while the main looper runs (the store's listeners post to it). */
    protected fun <T> io(block: suspend () -> T): T {
        // The block runs on an IO thread while `until` keeps the main looper running, so the block
        // never waits on main-thread work that could not run.
        val call = CoroutineScope(Dispatchers.IO).async { block() }
        until { call.isCompleted }
        // The call has already finished here, so `await` returns at once, or rethrows the block's
        // exception.
        return runBlocking { call.await() }
    }

    /** The app's graph where a test reads where the app went ([openReader] with graph). */
    protected lateinit var nav: NavHostController

    /**
     * Starts the app, downloads the version as the library's download does (a bought one where [own]) and opens it from the
     * library; with [graph], in the app's graph shown alone, whose controller is [nav].
     */
    protected fun openReader(own: Boolean = false, graph: Boolean = false, sql: String? = null) {
        scenario = StartHarness.launch()
        waitFor(title)
        if (graph) {
            // Showing the graph on its own renders the library again, so its title is awaited a
            // second time.
            nav = StartHarness.graph(scenario, rule)
            waitFor(title)
        }
        runBlocking {
            val db = bound<AppDatabase>("appDatabaseProvider")
            // Downloads the pages of document 1, version 11, before any tap, so the reader opens
            // content that is already stored.
            bound<DownloadRepository>("downloadRepositoryProvider").downloadPages(CoroutineScope(Dispatchers.IO), 1, 11)
            // Marks the version as bought; tests that need the page-number dialog pass `own`.
            if (own) db.openHelper.writableDatabase.execSQL("UPDATE versions SET own = 1 WHERE id = 11")
            // Extra SQL runs after the download, so it can change the rows the download has just
            // written.
            sql?.let { db.openHelper.writableDatabase.execSQL(it) }
        }
        // Three stored pages show that the download is complete before the title is tapped.
        until { runBlocking { documents.loadDocumentInfo(11) }?.pages?.size == 3 }
        click(title)
    }

    /** Switches the content screen from its table of contents to [tab] (a tap that lands while its bars settle is lost: tapped until the tab has changed). */
    protected fun contentTab(tab: Int) = until {
        // the bottom bar's five tab switches are the last buttons without a label
        iconButtons().takeLast(5).takeIf { it.size == 5 }?.get(tab)?.performClick()
        // The tab has changed once the table of contents, and with it its "Contents" text, is
        // gone; until then the tap is tried again.
        rule.onAllNodes(hasText("Contents")).fetchSemanticsNodes().isEmpty()
    }

    /** Opens the reader's content screen from its top bar's Contents button. */
    protected fun openContentFromReader() {
        until { rule.onAllNodes(hasContentDescription("Contents")).fetchSemanticsNodes().isNotEmpty() }
        clickIcon("Contents")
        // The destination's route is the pattern with placeholders, so the check compares it with
        // the pattern's start and not with real ids.
        until { nav.currentDestination?.route?.startsWith("reader/{document_id}/{version_id}/content") == true }
    }

    /** Turns from page 1 to page 3 in the page-number dialog (a bought version's). */
    protected fun turnToPage3() {
        waitFor("1 / 3")
        // Tapping the page counter opens its dialog; entering 3 and pressing OK makes the counter
        // show "3 / 3".
        click("1 / 3")
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("3")
        click("OK")
        waitFor("3 / 3")
    }

    /** The reader's view model, as its screen holds it. */
    protected fun reader() = ViewModelProvider(nav.currentBackStackEntry!!)[ReaderViewModel::class.java]

    /** The buttons that show only an icon, top to bottom and left to right. */
    protected fun iconButtons(): List<SemanticsNodeInteraction> {
        // Clickable nodes that have neither text nor a content description, so icon buttons
        // without a label.
        val unlabelled = hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true)
        val nodes = rule.onAllNodes(unlabelled)
        // Sorted by top edge, then left edge: the title bar's back button comes first, and buttons
        // at the foot of the page come last.
        return nodes.fetchSemanticsNodes().indices.map { nodes[it] }
            .sortedWith(compareBy({ it.fetchSemanticsNode().boundsInRoot.top }, { it.fetchSemanticsNode().boundsInRoot.left }))
    }

    /**
     * Lists a view and all its descendants, depth first, parent before children.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the first page's link in [row] (stand-in sample), as a finger on the shown page view does, once it has loaded. */
    protected fun tapLink(row: Int) {
        var tapped = false
        until {
            scenario.onActivity { activity ->
                val page = views(activity.window.decorView).filterIsInstance<f_2>()
                    .firstOrNull { it.pageFitPolicy != null && it.width > 0 && it.getGlobalVisibleRect(Rect()) }
                if (page != null) {
                    // Scales the link's coordinates from PDF units to view pixels. For a view
                    // twice `PdfWriter.WIDTH` wide, row 1 lands at x 444 and y (LINKS_TOP + 52) ×
                    // 2.
                    val scale = page.width / PdfWriter.WIDTH
                    val x = 222f * scale
                    val y = (SampleContent.LINKS_TOP + row * 40f + 12f) * scale
                    val time = SystemClock.uptimeMillis()
                    // A down event and an up event 40 ms later at the same point make a tap, sent
                    // straight to the page view.
                    page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
                    page.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y, 0))
                    tapped = true
                }
            }
            tapped
        }
    }

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
        // Runs after every test, whether or not the app was started.
        StartHarness.forgetFileRoots()
    }
}

/** Each test class runs in its own JVM: one app start per job. */
@RunWith(RobolectricTestRunner::class)
class ReaderPageJobsTest : ReaderJobsTest() {
    @Test
    fun opensAtTheLastPageTurnsToAPageByNumberAndReopensThere() {
        // The page-number dialog is used, so the version is marked as bought.
        openReader(own = true)
        turnToPage3()
        // The stored last page counts from zero: page 3 is stored as 2.
        until { runBlocking { documents.loadDocumentInfo(11) }?.lastPage == 2 }

        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(title)
        click(title)
        // Opening the document again goes straight to the page last stored.
        waitFor("3 / 3")
    }
}

@RunWith(RobolectricTestRunner::class)
class ReaderBookmarkJobTest : ReaderJobsTest() {
    @Test
    fun bookmarkOfTheCurrentPageIsCreatedTitledAndDeleted() {
        openReader()
        waitFor("1 / 3")
        val store = bound<DocumentStore>("documentStoreProvider")
        // Reads the bookmarks of version 11's first page (index 0) as they are stored now.
        fun bookmarks() = runBlocking { store.observePageBookmarks(11, 0).first() }

        clickIcon("Bookmark")
        until { bookmarks().size == 1 }
        // A reader who isn't logged in is told once that annotations stay on this device
        waitFor("Close")
        click("Close")
        // An empty bookmark opens its text dialog
        clickIcon("Bookmark")
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("Merken")
        // Taps the first clickable node inside the dialog, which saves the typed title.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()
        // The title is stored as a text annotation in the bookmark's first attachment.
        until { (bookmarks().single().attachments.firstOrNull() as? app.annotation.Annotation2.TextAnnotation)?.text == "Merken" }
        // A titled one opens its menu, once the text dialog is gone
        until { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        clickIcon("Bookmark")
        waitFor("Delete bookmark")
        click("Delete bookmark")
        until { bookmarks().isEmpty() }
        assertEquals(0, bookmarks().size)
    }
}

@RunWith(RobolectricTestRunner::class)
class ReaderStatisticsJobTest : ReaderJobsTest() {
    @Test
    fun readingStatisticsAreRecordedPerPageAndSentWhenTheAppComesBack() {
        openReader(own = true)
        val db = bound<AppDatabase>("appDatabaseProvider")
        // The statistics records are read back from the attachments table.
        fun records() = runBlocking { db.attachmentsDao().getAllAttachmentEntities() }
        turnToPage3()
        // the title bar's back button
        iconButtons().first().performClick()
        waitFor(title)
        // "version opened" and the seconds of the two pages
        until { records().size == 3 }

        // Moving to CREATED and back to RESUMED imitates leaving the app and returning, which
        // sends the stored records and deletes them.
        scenario.moveToState(Lifecycle.State.CREATED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        until { records().isEmpty() }
        // Sums the sizes of all batches the server received for every key: three records in all,
        // for instance one batch of 1 and one of 2.
        assertEquals(3, StartHarness.server!!.services.statistics.values.sumOf { sent -> sent.sumOf { it.size } })
    }
}

@RunWith(RobolectricTestRunner::class)
class ReaderConcurrentReadingJobTest : ReaderJobsTest() {
    @Test
    fun concurrentReadingSlotRefusedByTheServerEndsInTheFailedDialogWhichClosesTheReader() {
        // The SQL marks the version as readable only in a concurrent-reading slot, so opening it
        // asks the server for one.
        openReader(sql = "UPDATE versions SET concurrentOnly = 1 WHERE id = 11")
        // The stand-in's licence server refuses every slot
        waitFor("Server error (pak.not.found)")
        click("OK")
        // The page counter's disappearance shows that the reader has closed.
        until { rule.onAllNodes(hasText("1 / 3")).fetchSemanticsNodes().isEmpty() }
        waitFor(title)
    }
}

@RunWith(RobolectricTestRunner::class)
class ReaderSearchHitsJobTest : ReaderJobsTest() {
    @Test
    fun aSearchHitOpensItsPageAndTheHitsAreSteppedThrough() {
        openReader(graph = true)
        waitFor("1 / 3")
        clickIcon("Search")
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Searches for either word; the IME action then submits the query.
        rule.onNode(hasSetTextAction()).performTextInput("Wasser OR Schaum")
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor("hits on 2 pages", substring = true)
        // The search field also contains "Schaum", so it is excluded, and the first hit in the
        // results is tapped.
        rule.onAllNodes(hasText("Schaum", substring = true) and !hasSetTextAction()).onFirst().performClick()
        // the hits in the order of the results: page 3 ranks first
        waitFor("3 / 3")
        waitFor("1/2")
        // Index 2 is the next button: from hit 1/2 on page 3 to hit 2/2 on page 2; index 1 then
        // steps back.
        resultsBar("1/2")[2].performClick()
        waitFor("2 / 3")
        waitFor("2/2")
        resultsBar("2/2")[1].performClick()
        waitFor("3 / 3")
    }

    /** The results bar's buttons beside its [counter]: search, previous, next, close. */
    private fun resultsBar(counter: String): List<SemanticsNodeInteraction> {
        // Keeps the clickable nodes whose vertical centre lies within the counter's row, ordered
        // left to right.
        val row = rule.onNode(hasText(counter)).fetchSemanticsNode().boundsInRoot
        val buttons = rule.onAllNodes(hasClickAction())
        return buttons.fetchSemanticsNodes().indices.map { buttons[it] }
            .filter { it.fetchSemanticsNode().boundsInRoot.center.y in row.top..row.bottom }
            .sortedBy { it.fetchSemanticsNode().boundsInRoot.left }
    }

    /**
     * Same as the base class's `waitFor`, with substring matching as an option.
     */
    private fun waitFor(text: String, substring: Boolean) = until { rule.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
}

@RunWith(RobolectricTestRunner::class)
class ReaderLinkJobsTest : ReaderJobsTest() {
    @Test
    fun aPageJumpLinkTurnsThePageAndTheBackButtonReturnsToThePreviousPosition() {
        openReader(graph = true)
        waitFor("1 / 3")
        // Row 0 holds a jump link to page 3.
        tapLink(0)
        waitFor("3 / 3")
        // the back-to-position button, at the foot of the page
        until { iconButtons().size == 2 }
        iconButtons().last().performClick()
        waitFor("1 / 3")
        // After the return, the back-to-position button is gone and only the back button remains.
        until { iconButtons().size == 1 }
    }

    @Test
    fun webImageVideoAndMediaLibraryLinksOpenTheBrowserAndTheAppsViewers() {
        openReader(graph = true)
        waitFor("1 / 3")
        // Row 1 holds a web link, which leaves the app as a view intent.
        tapLink(1)
        var browser: android.content.Intent? = null
        // the app's start asked for permissions before
        until { browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; browser?.action == android.content.Intent.ACTION_VIEW }
        assertEquals(android.content.Intent.ACTION_VIEW to "https://www.feuerwehr.example/einsatz", browser!!.action to browser!!.dataString)

        // Rows 3 and 4 open the app's own image and video viewers, each with the link's address as
        // the `url` argument.
        for ((row, route) in listOf(3 to "media/image?url={url}", 4 to "media/video?url={url}")) {
            tapLink(row)
            until { nav.currentDestination?.route == route }
            assertTrue(nav.currentBackStackEntry!!.arguments!!.getString("url")!!.startsWith("https://www.feuerwehr.example/"))
            // Pops the back stack on the main thread through `onActivity` to return to the page.
            scenario.onActivity { nav.popBackStack() }
            waitFor("1 / 3")
        }

        // Row 5 links to a media-library file, which opens the content screen with that file's id
        // as an argument.
        tapLink(5)
        until { nav.currentDestination?.route?.startsWith("reader/{document_id}/{version_id}/content") == true }
        assertEquals("merkblatt-loeschmittel", nav.currentBackStackEntry!!.arguments!!.getString("mediaLibraryFileInternalId"))
    }

    @Test
    fun embeddedAudioOfAPageLinkPlaysPausesRewindsAndCloses() {
        openReader(graph = true)
        waitFor("1 / 3")
        // The version's media file 7 as its download stored it; the device's player reads its length from the WAV header
        val app = RuntimeEnvironment.getApplication()
        val file = StoragePaths.getMediaFile(app, 1, 7)
        val wav = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // In a canonical WAV header, offset 40 holds the data length in bytes and offset 28 the
        // byte rate, so 88,200 bytes at 44,100 bytes per second give 2,000 ms.
        val millis = wav.getInt(40) * 1000L / wav.getInt(28)
        // Without this media info Robolectric's player cannot prepare the file; the next test
        // depends on that.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(millis.toInt(), 0))
        fun state() = reader().audioPlayer.getState()

        // Row 2 holds a link to the page's embedded audio.
        tapLink(2)
        until { state() == PlaybackState.Active(isInProgress = true) }
        // the player pane opens its buttons: play/pause, stop, close
        until { iconButtons().size == 2 }
        // The lowest icon button opens the player pane.
        iconButtons().last().performClick()
        until { iconButtons().size == 5 }
        // below the title bar's back button, left to right
        fun pane() = iconButtons().drop(1).sortedBy { it.fetchSemanticsNode().boundsInRoot.left }
        // The pane's buttons in order: play/pause toggles `isInProgress`, stop leaves the player
        // active but not in progress, and close returns to Idle and removes the pane.
        pane()[0].performClick()
        until { state() == PlaybackState.Active(isInProgress = false) }
        pane()[0].performClick()
        until { state() == PlaybackState.Active(isInProgress = true) }
        pane()[1].performClick()
        until { state() == PlaybackState.Active(isInProgress = false) }
        pane()[2].performClick()
        until { state() == PlaybackState.Idle }
        until { iconButtons().size == 1 }
    }

    @Test
    fun audioOfAPageLinkThatTheDeviceCannotPlayLeavesThePlayerIdle() {
        openReader(graph = true)
        waitFor("1 / 3")
        // no media info for the file: the device's player can't open it and isn't created
        var tried = false
        ShadowMediaPlayer.setCreateListener { _, _ -> tried = true }
        tapLink(2)
        until { tried }
        // Runs any state change still posted to the main thread before the one-time check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlaybackState.Idle, reader().audioPlayer.getState())
    }
}

@RunWith(RobolectricTestRunner::class)
class ReaderAnnotationsShownJobTest : ReaderJobsTest() {
    @Test
    fun theMenuHidesAndShowsThePagesAnnotations() {
        openReader(graph = true)
        waitFor("1 / 3")
        // Fetches the `PdfViewModel` stored on the current back-stack entry under this key; a
        // different key would create a new model.
        fun page() = ViewModelProvider(nav.currentBackStackEntry!!)["11, 1101, 0", PdfViewModel::class.java]
        assertTrue(page().annotationsVisible)
        clickIcon("Show or hide annotations")
        until { !page().annotationsVisible }
        clickIcon("Show or hide annotations")
        until { page().annotationsVisible }
    }
}
