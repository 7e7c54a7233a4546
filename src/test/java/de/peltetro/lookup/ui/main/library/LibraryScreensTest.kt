package de.peltetro.lookup.ui.main.library

import androidx.compose.runtime.remember
import androidx.compose.material.Text
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import app.annotation.ExtendedLoadingStatus
import app.settings.LayoutMode
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.service.DownloadService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.library.downloads.LibraryDownloadsScreen
import app.search.toc.TableOfContentScreen
import app.settings.Theme
import de.peltetro.lookup.ui.main.library.filter.LibraryFiltersScreen
import de.peltetro.lookup.ui.main.library.filter.categories.LibraryCategoriesFilterScreen
import details.PublicationDetailsScreen
import library.versionslist.DocumentVersionsScreen
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import theme.AppTheme

/** The table of contents at the reader's page, over the real view models and the stand-in server (the app's graph has no reader route yet; the other library jobs run from MainActivity: LibraryJobsTest, DownloadJobsTest). */
@RunWith(RobolectricTestRunner::class)
class LibraryScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val kit = LibraryKit()
    private lateinit var nav: NavHostController

    @After
    fun stop() = kit.stop()

    private val ids = listOf(
        navArgument("document_id") { type = NavType.LongType },
        navArgument("version_id") { type = NavType.LongType; defaultValue = -1L },
    )

    /** The library's routes as the app's graph declares them; the reader shows where it was opened. */
    private fun showLibrary() {
        val library = kit.libraryViewModel()
        rule.setContent {
            nav = rememberNavController()
            AppTheme(Theme.LIGHT) {
                NavHost(nav, "library") {
                    composable("library") { LibraryScreen(model = library, navController = nav) }
                    composable("library/filters") { LibraryFiltersScreen(model = remember { kit.filtersViewModel() }, navController = nav) }
                    composable("library/filters/categories") {
                        LibraryCategoriesFilterScreen(model = remember { kit.categoriesFilterViewModel() }, navController = nav)
                    }
                    composable("library/downloads") { LibraryDownloadsScreen(model = remember { kit.downloadsViewModel() }, navController = nav) }
                    composable("library/versionsList/{document_id}/{version_id}?printShopOnly={printShopOnly}",
                        ids + navArgument("printShopOnly") { type = NavType.BoolType; defaultValue = false }) {
                        val a = it.arguments!!
                        DocumentVersionsScreen(model = remember { kit.versionsViewModel(a.getLong("document_id"), a.getLong("version_id")) }, navController = nav)
                    }
                    composable("library/details/{document_id}?version={version_id}", ids) {
                        val a = it.arguments!!
                        PublicationDetailsScreen(model = remember { kit.detailsViewModel(a.getLong("document_id"), a.getLong("version_id")) }, navController = nav)
                    }
                    composable("library/details/toc/{document_id}/{version_id}", ids) {
                        val a = it.arguments!!
                        TableOfContentScreen(model = remember { kit.tocViewModel(a.getLong("document_id"), a.getLong("version_id")) }, navController = nav)
                    }
                    composable("reader/{d}/{v}?currentPage={p}", listOf(navArgument("p") { type = NavType.StringType; nullable = true })) {
                        val a = it.arguments!!
                        Text("reader ${a.getString("d")}/${a.getString("v")} page ${a.getString("p")}")
                    }
                }
            }
        }
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /** Waits for what the view models' coroutines write; they resume on the main looper, which this runs. */
    private fun waitUntil(condition: () -> Boolean) =
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** The i-th icon button on screen (icons carry no text), the top bar's first. */
    private fun icon(i: Int) = rule.onAllNodes(hasClickAction() and noText)[i]
    private val noText = SemanticsMatcher("has no text") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.EditableText !in it.config
    }

    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    private fun open(route: String) = rule.runOnUiThread { nav.navigate(route) }

    /** Runs the download the screen asked DownloadService for, as the service does. */
    private fun runStartedDownload() {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        DownloadService().apply { downloadRepository = kit.downloads }.onStartCommand(intent, 0, 1)
    }

    private fun version(documentId: Long) = runBlocking { kit.documents.observePage(documentId).first()!!.versions.first() }
    private fun filterPrefs() = runBlocking { kit.settings.observeSummary().first() }

    private fun openDetailsAndDownload() {
        showLibrary()
        waitFor("Atemschutz kompakt")
        rule.onNodeWithText("Atemschutz kompakt").performClick()
        waitFor("Download")
        rule.onNodeWithText("Download").performClick()
        runStartedDownload()
        waitUntil { version(2).loadingStatus == ExtendedLoadingStatus.Loaded }
    }

    @Test
    fun detailsOpenTheTableOfContentsAtAPage() {
        openDetailsAndDownload()
        waitFor("Table of contents")
        rule.onNodeWithText("Table of contents").performClick()
        waitFor("Überwachung")
        rule.onNodeWithText("Überwachung").performClick()
        waitFor("reader 2/21 page 1")
    }
}
