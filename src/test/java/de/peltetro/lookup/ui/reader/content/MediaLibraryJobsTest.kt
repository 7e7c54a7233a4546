/*
 * Drives the running app through AppDriver and the compose rule to the reader content screen's
 * media tab. It gets there either by navigating straight to readerContent(1, 11, ...) or by
 * downloading the version from its details and switching tabs in the reader. Each test then
 * browses and searches the folder tree, downloads a file and marks it finished in Robolectric's
 * DownloadManager shadow, or opens a folder's teaser and reads its HTML out of the web view. Both
 * entry helpers return once the Arbeitshilfen folder is shown, and only openMediaTab sets nav.
 */
package de.peltetro.lookup.ui.reader.content

import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import app.annotation.DownloadStatus
import app.annotation.ExtendedLoadingStatus
import app.annotations.data.TriState
import app.annotations.domain.SubscriptionRepository
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.ui.main.library.AppDriver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment

/** The media library of version 1/11 from the stand-in server, from the reader content screen's media tab. */
@RunWith(RobolectricTestRunner::class)
class MediaLibraryJobsTest {
    /**
     * An empty compose rule sets no content itself, so its finders search whatever activity
     * AppDriver launches into app.scenario.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)
    /**
     * Only openMediaTab assigns this, so a test that enters through openMediaTabFromTheReader must
     * not read it: an unassigned lateinit property throws on access.
     */
    private lateinit var nav: NavHostController

    /**
     * Runs after every test, so each test starts its own app.
     */
    @After
    fun close() = app.close()

    private fun openMediaTab() {
        app.start()
        // This needs the scenario that app.start() has just created, so the two calls cannot swap
        // places.
        nav = StartHarness.graph(app.scenario, rule)
        // The navigation call runs inside onActivity, on the activity's thread, rather than on the
        // test thread.
        app.scenario.onActivity { nav.navigate(MainTab.readerContent(1, 11, mediaExists = TriState.TRUE, mediaLibraryNavigation = true)) }
        // The root folder's name marks the media tab as loaded.
        app.waitFor("Arbeitshilfen")
    }

    @Test
    fun mediaTabBrowsesTheTreeAndSearches() {
        openMediaTab()
        app.clickText("Arbeitshilfen")
        app.waitFor("Merkblatt Löschmittel")

        // onNode demands exactly one match, so the screen must show a single text field. The IME
        // action then submits the typed query, and the result list must show the matching file and
        // drop the folder entry that does not match.
        rule.onNode(hasSetTextAction()).performTextInput("atemschutz")
        rule.onNode(hasSetTextAction()).performImeAction()
        app.waitFor("Checkliste Atemschutz")
        app.waitGone("Merkblatt Löschmittel")
    }

    /** Downloads the version through its details, opens it in the reader and there the content screen's media tab. */
    private fun openMediaTabFromTheReader() {
        val title = "Handbuch der Brandbekämpfung"
        // as on a device, the public Documents directory lies in the external storage directory (Robolectric parts them),
        // from before the app starts (the reader's first file URI fixes the FileProvider's roots)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).parentFile!!.toPath())
        // The app starts only after the storage directory has been set, as the comment above
        // requires.
        app.start()
        app.downloadFromDetails(title)
        // The test goes back to the library only once the download has fully loaded, so the reader
        // opens the local copy.
        app.until { app.version(1).loadingStatus == ExtendedLoadingStatus.Loaded }
        app.back()
        app.waitFor(title)
        app.clickText(title)
        app.waitForDescription("Contents")
        // Several nodes can carry the Contents description, and the first one is clicked.
        rule.onAllNodes(hasContentDescription("Contents")).onFirst().performClick()
        // the bottom bar's switch, the lowest icon buttons: contents, overview, media, annotations, bookmarks
        fun switches() = (0 until app.icons()).map { app.icon(it) }.groupBy { it.fetchSemanticsNode().boundsInRoot.top }
            .maxByOrNull { it.key }?.value.orEmpty().sortedBy { it.fetchSemanticsNode().boundsInRoot.left }
        // switches() groups the icon buttons by their top edge, takes the row with the largest top
        // (the lowest one) and sorts it from left to right. The test waits for all five to be laid
        // out, because index 2 is the media switch only in a complete row.
        app.until { switches().size == 5 }
        switches()[2].performClick()
        app.waitFor("Arbeitshilfen")
    }

    @Test
    fun fileDetailsShowAndTheDownloadedFileOpens() {
        openMediaTabFromTheReader()
        app.clickText("Arbeitshilfen")
        app.waitFor("Checkliste Atemschutz")
        app.clickText("Checkliste Atemschutz")
        app.waitFor("Druck prüfen, Maske dicht, Funk an.", substring = true)

        app.clickText("Download")
        val repo = app.bound<SubscriptionRepository>("subscriptionRepositoryProvider")
        app.until { runBlocking { repo.getMediaFileDownloads().first() }.any { it.fileId == 502L && it.status == DownloadStatus.IN_PROGRESS } }
        app.waitFor("Downloading")

        // Android's download manager finishes the file
        val download = runBlocking { repo.getMediaFileDownloads().first() }.single()
        // The shadow keeps every request the app enqueued, and the repository's downloadId finds
        // the one for this file.
        val request = shadowOf(app.app.getSystemService(DownloadManager::class.java)).getRequest(download.downloadId)
        // A minimal PDF is written at the path the repository expects, with parent folders created
        // first, so the file exists before the request is marked successful.
        File(download.path).apply { parentFile!!.mkdirs() }.writeText("%PDF-1.4\n%%EOF\n")
        (Shadow.extract(request) as ShadowDownloadManager.ShadowRequest).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        // the repository looks at running downloads once a second
        app.until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); rule.onAllNodes(hasText("Open")).fetchSemanticsNodes().isNotEmpty() }
        app.clickText("Open")
        // generateSequence drains the started activities until the shadow returns null. One of
        // them must be a VIEW intent with a content URI and the PDF type, which means the file was
        // handed out through the FileProvider set up before start.
        app.until { generateSequence { shadowOf(app.app).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.data?.scheme == "content" && it.type == "application/pdf" } }
    }

    @Test
    fun folderTeaserOpensFromTheFoldersInfoButton() {
        openMediaTab()
        // The info button is found as a clickable node whose parent carries the folder's text, and
        // the first such node is clicked.
        rule.onAllNodes(hasClickAction() and hasParent(hasText("Arbeitshilfen"))).onFirst().performClick()
        app.until { nav.currentDestination?.route?.contains("folderTeaser") == true }
        // the teaser comes after its delay (the main looper's clock is moved on), as HTML in a web view
        app.until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); teaserShown()?.contains("Arbeitshilfen zu den Beispielbüchern") == true }
    }

    /**
     * Searches the activity's views depth first for the first WebView and returns the data last
     * passed to its loadDataWithBaseURL. It returns null while there is no web view or nothing has
     * been loaded yet.
     */
    private fun teaserShown(): String? {
        var html: String? = null
        // The lambda cannot return a value, so the result leaves it through the captured html
        // variable.
        app.scenario.onActivity { activity ->
            fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
            html = find(activity.window.decorView)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
        }
        return html
    }
}
