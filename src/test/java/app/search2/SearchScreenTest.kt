package app.search2

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.annotations.data.ReaderBackNavigationRepositoryImpl
import app.search.help.SearchHelpScreen
import app.settings.SearchMode
import app.settings.SearchScope
import app.settings.Theme
import de.peltetro.lookup.ui.main.search.SearchViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import theme.AppTheme

/** A hit opens the reader at its page (the other search jobs run from MainActivity: SearchJobsTest). */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private val app = StandInApp()
    private lateinit var nav: NavHostController

    @After
    fun stop() = app.stop()

    /** The search screen as the graph shows it, over the real view model; [args] are the route's. */
    private fun show(vararg args: Pair<String, Any?>): SearchViewModel {
        val model = SearchViewModel(
            app.settings, app.search, app.documents, app.files,
            ReaderBackNavigationRepositoryImpl(app.scope), SavedStateHandle(mapOf(*args))
        )
        rule.setContent {
            AppTheme(Theme.LIGHT) {
                nav = rememberNavController()
                NavHost(nav, "search") {
                    composable("search") { SearchScreen(navController = nav, viewModel = model) }
                    composable("library/search_help") { SearchHelpScreen(navController = nav) }
                    composable("reader/{document_id}/{version_id}?currentPage={currentPage}&searchResultsNavigation={searchResultsNavigation}") {}
                }
            }
        }
        return model
    }

    private fun SemanticsNodeInteractionsProvider.searchFor(query: String) {
        onNode(hasSetTextAction()).performTextClearance()
        onNode(hasSetTextAction()).performTextInput(query)
        onNode(hasSetTextAction()).performImeAction()
    }

    private fun lastSearch() = runBlocking { app.search.observeState().first() }

    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun documentSearchFindsItsPageInBothModesAndOpensTheReaderThere() {
        runBlocking { app.download(1, 11) }
        show("document_id" to 1L, "version_id" to 11L, "currentPage" to 0)

        rule.searchFor("Wasser")
        rule.onNodeWithText("AND").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Brand")
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor("hits on 1 pages")
        rule.onNodeWithText("Exact").performClick()
        rule.searchFor("ühlt")
        until { lastSearch()?.query == "ühlt" }
        waitFor("hits on 1 pages")
        assertEquals(SearchMode.CHARACTER, lastSearch()!!.searchMode)

        rule.searchFor("Zeppelin")
        waitFor("No results.")

        rule.searchFor("Schaum")
        waitFor("hits on 1 pages")
        rule.onAllNodesWithText("Schaum", substring = true)[1].performClick()
        rule.waitForIdle()
        assertEquals(listOf("1", "11", "2"), listOf("document_id", "version_id", "currentPage").map { nav.currentBackStackEntry!!.arguments!!.getString(it) })
        assertEquals(listOf("Schaum", "Wasser", "Wasser AND Brand", "Zeppelin", "ühlt"), runBlocking { app.search.observeItems().first().map { it.query }.sorted() })
    }
}
