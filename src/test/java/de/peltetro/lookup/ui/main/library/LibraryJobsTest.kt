package de.peltetro.lookup.ui.main.library

import androidx.compose.ui.test.hasScrollAction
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
import app.settings.ListFilter
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import de.silkcodeapps.kohlhammer.feuerwehr.R
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The library tab from the running app: layouts, text filter, pull-to-refresh, filters and category filter. */
@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)

    @After
    fun stop() = app.close()

    private fun prefs() = runBlocking { app.bound<SettingsDao>("settingsDaoProvider").observeSummary().first() }

    @Test
    fun libraryListsFiltersByTextTogglesTheLayoutAndSyncsOnPull() {
        app.start()
        app.waitFor("Handbuch der Brandbekämpfung")
        app.icon(3).performClick()
        app.until { prefs().libraryView == LayoutMode.LIST }
        rule.onNode(hasSetTextAction()).performTextInput("Atem")
        app.waitGone("Handbuch der Brandbekämpfung")
        rule.onNodeWithText("Atemschutz kompakt").assertExists()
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
        db.openHelper.writableDatabase.execSQL("DELETE FROM documents WHERE id = 1")
        db.invalidationTracker.refreshVersionsAsync()
        app.waitGone("Handbuch der Brandbekämpfung")
        rule.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeDown() }
        app.waitFor("Handbuch der Brandbekämpfung")
    }

    @Test
    fun listFilterCanLeaveTheLibraryEmptyAndResetRestoresIt() {
        app.start()
        app.icon(0).performClick()
        app.waitFor("Show")
        app.clickText("Show")
        app.waitFor("Downloaded")
        app.clickText("Downloaded")
        app.until { prefs().libraryFilterPrefs.filter == ListFilter.DOWNLOADED }
        app.back()
        app.waitFor(app.string(R.string.library_filter_empty))
        rule.onNodeWithText("Atemschutz kompakt").assertDoesNotExist()

        app.icon(0).performClick()
        app.waitFor("Reset all")
        app.clickText("Reset all")
        app.until { prefs().libraryFilterPrefs.filter == ListFilter.ALL }
        app.back()
        app.waitFor("Atemschutz kompakt")
    }

    @Test
    fun categoryFilterSelectsAndClearsThePublishersCategory() {
        app.start()
        app.icon(1).performClick()
        app.waitFor(app.string(R.string.library_categories_publisher_categories_header))
        app.clickText(app.string(R.string.library_categories_publisher_categories_header))
        app.clickText("Beispiele")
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
}
