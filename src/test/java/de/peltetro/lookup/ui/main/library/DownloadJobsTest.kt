package de.peltetro.lookup.ui.main.library

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import app.annotation.ExtendedLoadingStatus
import app.annotations.domain.DownloadRepository
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.StartHarness
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.sync.Mutex

/** Downloads from the running app: details, the download bar, the downloads screen and the versions list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DownloadJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    /** The running app's lock on page counts: held by the test, it keeps a download under way. */
    private var pageCounts: Mutex? = null

    @After
    fun stop() {
        if (pageCounts?.holdsLock(this) == true) pageCounts?.unlock(this)
        app.close()
    }

    /** Starts the app and a download of the booklet from its details, kept under way; back on the library. */
    private fun startAHeldDownload(): Mutex {
        app.start()
        val downloads: DownloadRepository = app.bound("downloadRepositoryProvider")
        val mutex = downloads.javaClass.getDeclaredField("pageMutex").apply { isAccessible = true }.get(downloads) as Mutex
        pageCounts = mutex
        runBlocking { mutex.lock(this@DownloadJobsTest) }
        app.downloadFromDetails("Atemschutz kompakt")
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.InProgress }
        app.back()
        return mutex
    }

    @Test
    fun downloadBarLeadsToTheDownloadsScreenWhereTheFinishedDownloadIsCleared() {
        val mutex = startAHeldDownload()

        // the bar names the running download and leads to the downloads screen
        app.waitForDescription("Atemschutz kompakt")
        rule.onNode(hasContentDescription("Atemschutz kompakt")).performClick()
        app.waitFor(app.string(R.string.download_manager_title))
        app.waitFor(app.string(R.string.download_manager_pause_title))
        mutex.unlock(this)
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.Loaded }

        app.icon(1).performClick()
        app.waitFor(app.string(R.string.download_manager_clear_confirmation))
        app.clickText(app.string(R.string.common_yes))
        app.waitFor(app.string(R.string.download_manager_empty))
        assertEquals(ExtendedLoadingStatus.Loaded, app.version(2).loadingStatus)
    }

    @Test
    fun downloadsScreenCancelsAQueuedDownloadPausesAndResumesTheRunningOne() {
        val mutex = startAHeldDownload()
        // one version loads at a time: the second waits in the queue
        app.downloadFromDetails("Handbuch der Brandbekämpfung")
        app.until { app.version(1).loadingStatus == ExtendedLoadingStatus.Queued }
        app.back()
        app.waitForDescription("Atemschutz kompakt")
        rule.onNode(hasContentDescription("Atemschutz kompakt")).performClick()
        app.waitFor(app.string(R.string.download_manager_title))
        app.waitForDescription("Handbuch der Brandbekämpfung")

        // the queued one is last; its delete button takes it off the queue
        app.icon(app.icons() - 1).performClick()
        app.until { app.version(1).loadingStatus == ExtendedLoadingStatus.None }
        app.until { rule.onAllNodes(hasContentDescription("Handbuch der Brandbekämpfung")).fetchSemanticsNodes().isEmpty() }

        app.clickText(app.string(R.string.download_manager_pause_title))
        app.waitFor(app.string(R.string.download_manager_resume_title))
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.Paused }
        // resumed, it keeps the pages it has and loads the rest
        mutex.unlock(this)
        app.clickText(app.string(R.string.download_manager_resume_title))
        app.runStartedDownload()
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.Loaded }
    }

    @Test
    fun detailsMarkFavouriteShareAndDeleteTheDownloadedVersion() {
        app.start()
        app.downloadFromDetails("Atemschutz kompakt")
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.Loaded }

        app.icon(1).performClick()
        app.until { app.version(2).isFavorite }
        app.icon(2).performClick()
        var chooser: Intent? = null
        app.scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }
        @Suppress("DEPRECATION")
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Atemschutz"))

        app.waitFor(app.string(R.string.common_delete))
        rule.onNode(hasText(app.string(R.string.common_delete)) and hasClickAction()).performScrollTo().performClick()
        app.waitFor(app.string(R.string.publication_details_delete_confirmation))
        app.clickText(app.string(R.string.common_yes))
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.None }
    }

    @Test
    fun detailsOpenTheTableOfContentsAndTheReaderAtTheChosenPage() {
        app.start()
        app.downloadFromDetails("Atemschutz kompakt")
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.Loaded }
        app.waitFor(app.string(R.string.publication_details_toc))
        app.clickText(app.string(R.string.publication_details_toc))
        app.waitFor("Überwachung")
        app.clickText("Überwachung")
        app.waitFor("2 / 2")
    }

    @Test
    fun versionsListDownloadsAndDeletesOneVersionAndAllDownloadedOnes() {
        app.start()
        // the sample documents have one version each, so no screen links to the list: the graph's route
        val nav = StartHarness.graph(app.scenario, rule)
        app.scenario.onActivity { nav.navigate(MainTab.versionsList(2, 21)) }
        app.waitFor("1. Auflage")
        /** The version's download button, after the top bar's back and delete-all, before the star. */
        fun download() {
            app.until { app.icons() == 4 }
            app.icon(2).performClick()
            app.runStartedDownload()
            app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.Loaded }
        }
        /** The icon buttons' node ids: a row that changes its state draws other buttons. */
        fun buttons() = (0 until app.icons()).map { app.icon(it).fetchSemanticsNode().id }
        download()
        app.until { app.icons() == 4 }
        val downloaded = buttons()
        rule.onNodeWithText("1. Auflage").performTouchInput { longClick() }
        app.clickText(app.string(R.string.common_delete))
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.None }
        // the row shows its download button again before it is looked for
        app.until { app.icons() == 4 && buttons() != downloaded }

        download()
        // the row's buttons settle after the download (delete-all is the second icon again)
        app.until { app.icons() == 4 }
        app.icon(1).performClick()
        app.waitFor(app.string(R.string.library_versions_delete_all_message))
        app.clickText(app.string(R.string.common_yes))
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.None }
    }
}
