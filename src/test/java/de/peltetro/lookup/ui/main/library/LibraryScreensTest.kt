package de.peltetro.lookup.ui.main.library

import androidx.compose.runtime.remember
import androidx.compose.material.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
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

/** The library tab and the screens it opens, over the real view models and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LibraryScreensTest {
    @get:Rule
    val rule = createComposeRule()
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
                    composable("library/versionsList/{document_id}/{version_id}?printShopOnly={printShopOnly}", ids) {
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
                    composable("reader/{d}/{v}?currentPage={p}") {
                        val a = it.arguments!!
                        Text("reader ${a.getString("d")}/${a.getString("v")} page ${a.getString("p")}")
                    }
                }
            }
        }
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun libraryTabSyncsAndListsTheServersDocuments() {
        showLibrary()
        waitFor("Handbuch der Brandbekämpfung")
        rule.onNodeWithText("Atemschutz kompakt").assertExists()
    }
}
