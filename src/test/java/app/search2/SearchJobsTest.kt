/*
 * Drives the running app through search over a document it has downloaded and marked favourite:
 * first the reader's own search, then the library search with scope and mode switches, history and
 * help. Each scenario begins with downloadHandbook. The AppDriver waits check what the screen
 * shows, and lastSearch checks the result that the LibraryRepository currently holds. A hit count
 * from the previous search can still be on screen, so steps that change the query wait on
 * lastSearch's query before they trust the screen.
 */
package app.search2

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.annotation.ExtendedLoadingStatus
import app.annotations.domain.LibraryRepository
import app.settings.SearchMode
import app.settings.SearchScope
import de.peltetro.lookup.LookUpApplication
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

/** Search from the running app over a sample document it downloaded from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * JUnit creates a new instance for each test, so each scenario gets its own driver, and stop
     * calls its close after every test.
     */
    private val app = AppDriver(rule)

    @After
    fun stop() = app.close()

    /**
     * Takes only the first value of the repository's state flow and blocks the test thread until
     * one is emitted. The !! at each call site expects that value to be non-null once a search has
     * run.
     */
    private fun lastSearch() = runBlocking { app.bound<LibraryRepository>("libraryRepositoryProvider").observeState().first() }

    /**
     * onNode needs exactly one matching node, so each step here needs a screen with a single
     * editable field. Clearing first keeps the old query from staying in front of the new one.
     */
    private fun searchFor(query: String) {
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput(query)
        rule.onNode(hasSetTextAction()).performImeAction()
    }

    /** Downloads the handbook through its details screen and marks it favourite there. */
    private fun downloadHandbook() {
        app.start()
        app.clickText("Handbuch der Brandbekämpfung")
        app.waitFor("Download")
        app.clickText("Download")
        app.runStartedDownload()
        // Waits on the repository rather than the screen, until the first version of page 1
        // reports Loaded. The !! expects that page to exist by then.
        app.until {
            runBlocking { LookUpApplication.instance.appRepository.observePage(1).first()!!.versions.first().loadingStatus } == ExtendedLoadingStatus.Loaded
        }
        app.icon(1).performClick()
        // The favourite flag is also read from the repository, so the test goes back only after
        // the flag is stored. The favourites scope in the library test relies on this.
        app.until { runBlocking { LookUpApplication.instance.appRepository.observePage(1).first()!!.versions.first().isFavorite } }
        app.back()
    }

    @Test
    fun documentSearchWithOperatorsInBothModesAndAQueryThatFindsNothing() {
        downloadHandbook()
        // the reader's search route
        val nav = StartHarness.graph(app.scenario, rule)
        // The route fits the reader/{document_id}/{version_id}/{currentPage}/search pattern with
        // document 1, version 11 and page 0. onActivity runs the navigation on the main thread.
        app.scenario.onActivity { nav.navigate("reader/1/11/0/search") }

        searchFor("Wasser")
        rule.onNodeWithText("AND").performClick()
        // The field is not cleared here, so Brand is inserted into the field's current text
        // instead of replacing Wasser.
        rule.onNode(hasSetTextAction()).performTextInput("Brand")
        rule.onNode(hasSetTextAction()).performImeAction()
        app.waitFor("hits on 1 pages", substring = true)
        // Exactly one hit is expected under document scope: version 11, page 2.
        assertEquals(SearchScope.DOCUMENT to listOf(11L to 2), lastSearch()!!.let { it.searchScope to it.items.map { i -> i.versionId to i.pageNumber } })
        rule.onNodeWithText("Exact").performClick()
        searchFor("ühlt")
        // The hit count from the previous search also satisfies the next wait, so waiting on the
        // stored query keeps the check from passing on the old result.
        app.until { lastSearch()?.query == "ühlt" }
        app.waitFor("hits on 1 pages", substring = true)
        // Choosing Exact is what turns the stored mode into CHARACTER; ühlt only matches inside a
        // word.
        assertEquals(SearchMode.CHARACTER, lastSearch()!!.searchMode)

        searchFor("Zeppelin")
        // A query with no hits must replace the previous count with the empty message.
        app.waitFor("No results.", substring = true)

        // a hit opens the reader at its page
        searchFor("Schaum")
        app.waitFor("hits on 1 pages", substring = true)
        // The query field's own text also contains Schaum, so the first match is skipped and index
        // 1 is clicked.
        rule.onAllNodesWithText("Schaum", substring = true)[1].performClick()
        app.waitFor("3 / 3")
    }

    @Test
    fun libraryAndFavouritesSearchWithHistoryAndHelp() {
        downloadHandbook()
        app.icon(2).performClick()

        searchFor("Atemschutz")
        app.waitFor("on 2 pages", substring = true)
        // distinct merges the hits that share a version: every hit for this query lies in version
        // 21 and none in the downloaded handbook.
        assertEquals(SearchScope.LIBRARY to listOf(21L), lastSearch()!!.let { it.searchScope to it.items.map { i -> i.versionId }.distinct() })
        rule.onAllNodesWithText("Atemschutz", substring = true)[1].performClick()
        // Version 21 is not downloaded, so opening its hit shows a notice instead of the reader,
        // and OK dismisses it.
        rule.onNodeWithText("Not downloaded").assertExists()
        rule.onNodeWithText("OK").performClick()

        // character mode finds text within words, in the library as in the favourites
        rule.onNodeWithText("Exact").performClick()
        searchFor("rstoff")
        app.until { lastSearch()?.query == "rstoff" }
        // rstoff only occurs inside a word, so a single hit at version 11, page 3 shows that
        // character mode is in effect.
        assertEquals(SearchMode.CHARACTER to listOf(11L to 3), lastSearch()!!.let { it.searchMode to it.items.map { i -> i.versionId to i.pageNumber } })
        rule.onNodeWithText("Search in").performClick()
        rule.onNodeWithText("Favorites").performClick()
        app.until { lastSearch()?.searchScope == SearchScope.FAVORITES }
        // The same single hit returns in the favourites scope because downloadHandbook marked the
        // handbook as favourite.
        assertEquals(listOf(11L to 3), lastSearch()!!.items.map { it.versionId to it.pageNumber })
        rule.onNodeWithText("Search in").performClick()

        // history: reuse one, swipe one away, clear the rest
        rule.onNode(hasSetTextAction()).performTextClearance()
        app.clickText("Atemschutz")
        // Picking the history entry runs its query again but keeps the favourites scope chosen
        // before it.
        app.until { lastSearch()?.query == "Atemschutz" && lastSearch()?.searchScope == SearchScope.FAVORITES }
        rule.onNode(hasSetTextAction()).performTextClearance()
        StartHarness.reveal(rule, "rstoff")
        app.icon(app.icons() - 1).performClick()
        app.waitGone("rstoff")
        rule.onNode(hasContentDescription("Clear search history")).performClick()
        // Atemschutz disappearing shows that clearing removed the history entry that was still
        // left.
        app.waitGone("Atemschutz")

        rule.onNode(hasContentDescription("Search help")).performClick()
        app.waitFor("Search help")
    }
}
