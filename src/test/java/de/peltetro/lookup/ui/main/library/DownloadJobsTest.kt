/*
 * Tests downloads through the running app: from details, the download bar, the downloads screen
 * and the versions list. Progress is followed through the library's version `loadingStatus`, and
 * downloads are run by `AppDriver.runStartedDownload`. To keep a download under way, a test takes
 * the download repository's page mutex by reflection and locks it with the test as owner, so the
 * download stays InProgress until the test unlocks it. `stop` releases that lock if the test still
 * holds it and closes the app. Icon buttons are addressed by index, so each test's counts depend
 * on the icons the screen shows at that point.
 */
package de.peltetro.lookup.ui.main.library

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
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
import app.api.ApplicationError
import de.peltetro.lookup.data.source.local.AppDatabase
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
        // Unlocks only if this test still owns the lock, since tests that already released it
        // would otherwise make `unlock` throw.
        if (pageCounts?.holdsLock(this) == true) pageCounts?.unlock(this)
        // Closes the activity even when a test fails mid-way.
        app.close()
    }

    /** Starts the app and a download of the booklet from its details, kept under way; back on the library. */
    private fun startAHeldDownload(): Mutex {
        app.start()
        val downloads: DownloadRepository = app.bound("downloadRepositoryProvider")
        // The repository's `pageMutex` field is private, so it is read by reflection.
        val mutex = downloads.javaClass.getDeclaredField("pageMutex").apply { isAccessible = true }.get(downloads) as Mutex
        pageCounts = mutex
        // Locked before the download starts, with the test as owner, so the download blocks once
        // it needs the lock and stays InProgress.
        runBlocking { mutex.lock(this@DownloadJobsTest) }
        app.downloadFromDetails("Atemschutz kompakt")
        // Document 2 is the booklet; `version(2)` is its newest version, the one its details
        // download.
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.InProgress }
        // Back to the library, where the download bar shows.
        app.back()
        return mutex
    }

    @Test
    fun downloadBarLeadsToTheDownloadsScreenWhereTheFinishedDownloadIsCleared() {
        val mutex = startAHeldDownload()

        // the bar names the running download and leads to the downloads screen
        app.waitForDescription("Atemschutz kompakt")
        // The bar carries the title as a content description rather than as text.
        rule.onNode(hasContentDescription("Atemschutz kompakt")).performClick()
        app.waitFor(app.string(R.string.download_manager_title))
        app.waitFor(app.string(R.string.download_manager_pause_title))
        // Releasing the lock lets the held download finish.
        mutex.unlock(this)
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.Loaded }

        // `icon(1)` is the clear action after the top bar's first icon, and it asks for
        // confirmation.
        app.icon(1).performClick()
        app.waitFor(app.string(R.string.download_manager_clear_confirmation))
        app.clickText(app.string(R.string.common_yes))
        app.waitFor(app.string(R.string.download_manager_empty))
        // Clearing empties the downloads list but leaves the downloaded version on the device.
        assertEquals(ExtendedLoadingStatus.Loaded, app.version(2).loadingStatus)
    }

    @Test
    fun downloadsScreenCancelsAQueuedDownloadPausesAndResumesTheRunningOne() {
        val mutex = startAHeldDownload()
        // one version loads at a time: the second waits in the queue
        app.downloadFromDetails("Handbuch der Brandbekämpfung")
        // The booklet's download still holds the lock, so this one waits in the queue.
        app.until { app.version(1).loadingStatus == ExtendedLoadingStatus.Queued }
        app.back()
        app.waitForDescription("Atemschutz kompakt")
        rule.onNode(hasContentDescription("Atemschutz kompakt")).performClick()
        app.waitFor(app.string(R.string.download_manager_title))
        app.waitForDescription("Handbuch der Brandbekämpfung")

        // the queued one is last; its delete button takes it off the queue
        app.icon(app.icons() - 1).performClick()
        // Cancelling takes the version back to None, not to an error.
        app.until { app.version(1).loadingStatus == ExtendedLoadingStatus.None }
        app.until { rule.onAllNodes(hasContentDescription("Handbuch der Brandbekämpfung")).fetchSemanticsNodes().isEmpty() }

        // Pausing swaps the action's text to "resume", which the next wait checks.
        app.clickText(app.string(R.string.download_manager_pause_title))
        app.waitFor(app.string(R.string.download_manager_resume_title))
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.Paused }
        // resumed, it keeps the pages it has and loads the rest
        mutex.unlock(this)
        app.clickText(app.string(R.string.download_manager_resume_title))
        // Resuming starts the service again, so its intent must be run as well.
        app.runStartedDownload()
        app.until { app.version(2).loadingStatus == ExtendedLoadingStatus.Loaded }
    }

    @Test
    fun detailsMarkFavouriteShareAndDeleteTheDownloadedVersion() {
        app.start()
        app.downloadFromDetails("Handbuch der Brandbekämpfung")
        app.until { app.version(1).loadingStatus == ExtendedLoadingStatus.Loaded }

        // On the details, icon 1 is the favourite star and icon 2 is share.
        app.icon(1).performClick()
        app.until { app.version(1).isFavorite }
        app.icon(2).performClick()
        var chooser: Intent? = null
        // Share starts a chooser; the share intent wrapped in its EXTRA_INTENT carries the text
        // checked below.
        app.scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }
        @Suppress("DEPRECATION")
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Handbuch"))

        app.waitFor(app.string(R.string.common_delete))
        // Scrolled to first, and matched with a click action so only the button is hit, not
        // another "Delete" text.
        rule.onNode(hasText(app.string(R.string.common_delete)) and hasClickAction()).performScrollTo().performClick()
        app.waitFor(app.string(R.string.publication_details_delete_confirmation))
        app.clickText(app.string(R.string.common_yes))
        app.until { app.version(1).loadingStatus == ExtendedLoadingStatus.None }
    }

    @Test
    fun detailsOpenTheTableOfContentsAndTheReaderAtTheChosenPage() {
        app.start()
        app.downloadFromDetails("Handbuch der Brandbekämpfung")
        app.until { app.version(1).loadingStatus == ExtendedLoadingStatus.Loaded }
        app.waitFor(app.string(R.string.publication_details_toc))
        app.clickText(app.string(R.string.publication_details_toc))
        app.waitFor("Löschmittel")
        app.clickText("Löschmittel")
        // The reader opens on the chosen chapter, shown as page 2 of 3.
        app.waitFor("2 / 3")
    }

    @Test
    fun versionsListOpensFromTheDetailsAndTheCardAndDownloadsAndDeletesEachVersion() {
        app.start()
        // the booklet has an older edition: its details' Versions row opens the list, whose rows
        // (newest first) are each a download button and a star (the cover, labelled, is no icon),
        // after the top bar's back
        app.clickText("Atemschutz kompakt")
        app.waitFor(app.string(R.string.publication_details_versions))
        app.clickText(app.string(R.string.publication_details_versions))
        // Five icons: the top bar's back, then two rows with a download button and a star each.
        app.until { app.icons() == 5 }
        app.back()
        app.back()
        // so does the versions icon on its card, the last, before its star: the top bar's four
        // icons, then each card's download, print or versions icon and star
        app.until { app.icons() == 10 }
        app.icon(8).performClick()
        app.until { app.icons() == 5 }

        // Rows are newest first, so icon 1 is the download of version 21.
        app.icon(1).performClick()
        app.runStartedDownload()
        // the newer row has lost its spinner (a delete-all button came in its download's place)
        app.until { app.version(2, 21).loadingStatus == ExtendedLoadingStatus.Loaded && app.icons() == 5 }
        // Now icons are back, delete-all, star, download, star, so icon 3 is the older row's
        // download.
        app.icon(3).performClick()
        app.runStartedDownload()
        // both rows have lost their download buttons
        app.until { app.version(2, 20).loadingStatus == ExtendedLoadingStatus.Loaded && app.icons() == 4 }

        // the older one is deleted from its row's menu, the newer with delete-all
        rule.onNodeWithText("1. Auflage").performTouchInput { longClick() }
        app.clickText(app.string(R.string.common_delete))
        app.until { app.version(2, 20).loadingStatus == ExtendedLoadingStatus.None }
        // Icon 1 is now the delete-all button that took the newer row's download slot.
        app.icon(1).performClick()
        app.waitFor(app.string(R.string.library_versions_delete_all_message))
        app.clickText(app.string(R.string.common_yes))
        app.until { app.version(2, 21).loadingStatus == ExtendedLoadingStatus.None }
    }

    @Test
    fun versionsListOffersAFailedDownloadAgain() {
        app.start()
        // Marks version 21 as failed directly in the database, as a failed download would leave
        // it.
        runBlocking { app.bound<AppDatabase>("appDatabaseProvider").versionsDao().updateDownloadedVersion(21, ExtendedLoadingStatus.Error(ApplicationError.DownloadError)) }
        app.clickText("Atemschutz kompakt")
        app.waitFor(app.string(R.string.publication_details_versions))
        app.clickText(app.string(R.string.publication_details_versions))
        // the failed row has its download button back, not a spinner: back, then each row's download and star
        val buttons = hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        app.until { rule.onAllNodes(buttons).fetchSemanticsNodes().size == 5 }
        // Button 1 is the first row's download, that of the failed version 21, after the top bar's
        // back.
        rule.onAllNodes(buttons)[1].performClick()
        app.runStartedDownload()
        app.until { app.version(2, 21).loadingStatus == ExtendedLoadingStatus.Loaded }
    }
}
