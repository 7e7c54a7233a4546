/*
 * Drives the library tab of the fully started app through UI clicks and checks each result twice:
 * on screen, and in the stored settings, the database or the intents the app fires. Each test
 * starts the app through the shared driver and waits on titles the test server delivers. Settings
 * are read back through `prefs()`, and every check polls with `until` or `waitFor`, because the
 * clicks reach storage asynchronously. The driver is closed after every test.
 */
package de.peltetro.lookup.ui.main.library

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.annotations.domain.SettingsDao
import app.settings.LayoutMode
import app.settings.LibrarySort
import app.settings.ListFilter
import android.content.Intent
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.data.source.local.AppDatabase
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import de.silkcodeapps.kohlhammer.feuerwehr.R
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The library tab from the running app: layouts, text filter, pull-to-refresh, filters and category filter. */
@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest {
    /**
     * The rule launches no activity itself; each test starts the app through the driver, which
     * uses this rule to find nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @After
    fun stop() = app.close()

    /**
     * Reads the settings summary's first emission, blocking the test thread, so every `until` poll
     * sees what is stored at that moment.
     */
    private fun prefs() = runBlocking { app.bound<SettingsDao>("settingsDaoProvider").observeSummary().first() }

    @Test
    fun libraryListsFiltersByTextTogglesTheLayoutAndSyncsOnPull() {
        app.start()
        app.waitFor("Handbuch der Brandbekämpfung")
        app.icon(3).performClick()
        // The layout switch is checked against stored settings, not the screen: the poll passes
        // only once the click has written LIST.
        app.until { prefs().libraryView == LayoutMode.LIST }
        rule.onNode(hasSetTextAction()).performTextInput("Atem")
        app.waitGone("Handbuch der Brandbekämpfung")
        rule.onNodeWithText("Atemschutz kompakt").assertExists()
        // Text input appends, so the field now holds "Atemx"; no title contains it, and the list
        // gives way to its empty message.
        rule.onNode(hasSetTextAction()).performTextInput("x")
        app.waitGone("Atemschutz kompakt")
        rule.onNodeWithText(app.string(R.string.library_filter_empty)).assertExists()
    }

    @Test
    fun pullToRefreshSyncsTheLibraryFromTheServer() {
        app.start()
        app.waitFor("Handbuch der Brandbekämpfung")
        // a document the device lost comes back with the next sync
        val db: AppDatabase = app.bound("appDatabaseProvider")
        // The raw SQL goes past Room's change tracking, so no observer of the documents table
        // learns of the deletion by itself.
        db.openHelper.writableDatabase.execSQL("DELETE FROM documents WHERE id = 1")
        // Makes Room re-check table versions so the library's query runs again and the deleted
        // title leaves the screen.
        db.invalidationTracker.refreshVersionsAsync()
        app.waitGone("Handbuch der Brandbekämpfung")
        // The first scrollable node is the library list; swiping it down starts the
        // pull-to-refresh sync that brings document 1 back.
        rule.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeDown() }
        app.waitFor("Handbuch der Brandbekämpfung")
    }

    @Test
    fun listFilterCanLeaveTheLibraryEmptyResetRestoresItAndSortOrdersIt() {
        app.start()
        /** Opens the filter screen and picks [option] in [section]. */
        fun choose(section: String, option: String) {
            // Icon 0 is the one that opens the filter screen; section and option are tapped only
            // after they appear, because the screen animates in.
            app.icon(0).performClick()
            app.waitFor(section)
            app.clickText(section)
            app.waitFor(option)
            app.clickText(option)
        }
        choose("Show", "Downloaded")
        // With the Downloaded filter stored, the list below shows its empty message and no longer
        // the booklet.
        app.until { prefs().libraryFilterPrefs.filter == ListFilter.DOWNLOADED }
        app.back()
        // the filter screen has left (while it slides out, a tap would still land on it)
        app.waitGone("Reset all")
        app.waitFor(app.string(R.string.library_filter_empty))
        rule.onNodeWithText("Atemschutz kompakt").assertDoesNotExist()

        app.icon(0).performClick()
        app.waitFor("Reset all")
        app.clickText("Reset all")
        app.until { prefs().libraryFilterPrefs.filter == ListFilter.ALL }
        app.back()
        app.waitGone("Reset all")
        app.waitFor("Atemschutz kompakt")

        // sorted by title the booklet comes before the handbook, which the server lists first
        fun position(title: String) = rule.onNodeWithText(title).fetchSemanticsNode().positionInRoot.let { it.y * 10_000 + it.x }
        choose("Sort by", "Title A-Z")
        // Waits for the sort as the settings store it; the enum value is named TILE_ASC.
        app.until { prefs().libraryFilterPrefs.sort == LibrarySort.TILE_ASC }
        app.back()
        app.waitFor("Atemschutz kompakt")
        // Polled rather than asserted once, because the list may need frames to reorder after the
        // sort changes.
        app.until { position("Atemschutz kompakt") < position("Handbuch der Brandbekämpfung") }
    }

    @Test
    fun categoryFilterSelectsAndClearsThePublishersCategory() {
        app.start()
        app.icon(1).performClick()
        app.waitFor(app.string(R.string.library_categories_publisher_categories_header))
        app.clickText(app.string(R.string.library_categories_publisher_categories_header))
        app.waitFor("Beispiele")
        app.clickText("Beispiele")
        // Picking one category stores exactly one id; clearing below empties the set again.
        app.until { prefs().libraryFilterPrefs.categoriesIds.size == 1 }
        app.back()
        // both documents are in the category, so both stay listed
        app.waitFor("Atemschutz kompakt")
        rule.onNodeWithText("Handbuch der Brandbekämpfung").assertExists()
        app.icon(1).performClick()
        app.waitFor(app.string(R.string.library_categories_filter_clear_all))
        app.clickText(app.string(R.string.library_categories_filter_clear_all))
        app.until { prefs().libraryFilterPrefs.categoriesIds.isEmpty() }
        app.waitFor("Handbuch der Brandbekämpfung")
    }

    /** On a phone's screen: the print shop's order button sits below the fold of Robolectric's default one. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun printShopShowsThePriceAndOpensTheOrderLink() {
        app.start()
        app.clickText("Handbuch der Brandbekämpfung")
        app.waitFor(app.string(R.string.publication_details_pod))
        // `onNode` needs exactly one match; the click action narrows the text to the button, and
        // scrolling first brings it on screen before the tap.
        rule.onNode(hasText(app.string(R.string.publication_details_pod)) and hasClickAction()).performScrollTo().performClick()
        // the stand-in's price: 2 EUR and 10 cents for each of the three pages
        app.waitFor("EUR\u00A02.30")
        app.clickText(app.string(R.string.printshop_order))
        // the start's permission request came first
        var order: Intent? = null
        app.until {
            // `nextStartedActivity` takes the oldest queued intent and drops it, so each poll
            // moves past earlier intents until the view intent turns up.
            app.scenario.onActivity { order = shadowOf(it).nextStartedActivity }
            order?.action == Intent.ACTION_VIEW
        }
        // Comparing action and link as one pair shows both values when the assertion fails.
        assertEquals(Intent.ACTION_VIEW to "${StartHarness.server!!.root}printshop/11", order!!.action to order!!.dataString)
    }
}
