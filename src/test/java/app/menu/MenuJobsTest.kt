/*
 * Drives the whole app through AppDriver at a fixed phone screen size and uses the menu and news
 * tabs as a user would, waiting with waitFor and until for UI and data that change asynchronously.
 * Helpers pick tabs by their index among nodes with the Tab role, open menu entries by their
 * resource string, read the next Intent that was started, walk the view tree to find the WebView,
 * and read the news badge from the activity's view model. Repository checks use instances taken
 * from the app with bound, so they see the same data that the screens change. Each test starts the
 * app, and stop closes it afterwards.
 */
package app.menu

import de.peltetro.lookup.StartHarness
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import app.annotations.domain.ReadingRepository
import app.annotations.domain.StorageRepository
import kotlinx.coroutines.flow.first
import de.peltetro.lookup.MainScreenViewModel
import de.peltetro.lookup.ui.main.library.AppDriver
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The menu and news tabs from the running app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MenuJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * There is one driver per test instance, and it owns the activity scenario that the helpers
     * use.
     */
    private val app = AppDriver(rule)

    @After
    fun stop() = app.close()

    /** Library, activation codes, news, menu, account. */
    private fun tab(i: Int) =
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[i].performClick()

    /**
     * Selects the fourth tab and waits for the entry before clicking it, because the menu list may
     * not be composed yet.
     */
    private fun openMenu(item: Int) {
        tab(3)
        app.waitFor(app.string(item))
        app.clickText(app.string(item))
    }

    /**
     * Reads the Intent through Robolectric's shadow; nextStartedActivity removes it from the
     * queue, so a later call returns the next Intent or null.
     */
    private fun startedActivity(): Intent? {
        var intent: Intent? = null
        app.scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    @Test
    fun supportAboutThemeAppliedByTheActivityAndLanguage() {
        app.start()
        openMenu(R.string.menu_support)
        val mail = startedActivity()!!
        // Support must start a SENDTO mail Intent with exactly one recipient in EXTRA_EMAIL.
        assertEquals(Intent.ACTION_SENDTO to listOf("support@publisher.example"), mail.action to mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        app.clickText(app.string(R.string.menu_about))
        app.waitFor("Version")
        app.back()

        app.clickText(app.string(R.string.menu_theme))
        app.clickText(app.string(R.string.menu_theme_dark))
        // The global night mode changes first, and then the activity's own configuration has to
        // follow, which shows that the activity applied the theme.
        app.until { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        app.until {
            var night = false
            app.scenario.onActivity {
                night = it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            }
            night
        }
        app.clickText(app.string(R.string.menu_theme_light))
        app.until { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO }
        app.back()

        app.clickText(app.string(R.string.menu_language))
        app.waitFor("Deutsch")
        app.clickText("Deutsch")
        // The chosen language is stored as the application locale list with the single tag de.
        app.until { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "de" }
        // the system recreates the activity with the stored locale in its configuration
        RuntimeEnvironment.setQualifiers("+de")
        // Recreating with the added qualifier loads the German resources, so the screen then shows
        // the German text awaited next.
        app.scenario.recreate()
        app.waitFor("Sprache")
    }

    @Test
    fun legalTextsComeFromTheServersConfig() {
        app.start()
        openMenu(R.string.menu_legal)
        // These entry titles come from the server's config rather than from the app's resources.
        app.waitFor("Imprint")
        rule.onNodeWithText("Terms of use").assertExists()
        app.clickText("Privacy policy")
        // The privacy policy is loaded through loadDataWithBaseURL, and the downloaded text
        // contains the awaited word.
        app.until { webView()?.let { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Datenschutz") } == true }

        // without the downloaded texts the bundled ones show
        app.back()
        app.waitFor("Imprint")
        // The downloaded texts live in a legal folder under the app's files; assertTrue checks
        // that the deletion succeeded.
        assertTrue(java.io.File(app.app.filesDir, "legal").deleteRecursively())
        app.clickText("Privacy policy")
        app.until { webView()?.let { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("<h1>Privacy policy</h1>") } == true }
    }

    /**
     * Walks the tree depth first from the decor view; found ends up as the last WebView reached,
     * or null if there is none.
     */
    private fun webView(): WebView? {
        var found: WebView? = null
        fun walk(view: View) {
            if (view is WebView) found = view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        app.scenario.onActivity { walk(it.window.decorView) }
        return found
    }

    /**
     * Expects to start on an empty category list, because it waits for the empty message before it
     * creates the category.
     */
    private fun createCategory(title: String) {
        app.waitFor(app.string(R.string.user_categories_empty_message))
        app.clickText(app.string(R.string.common_create))
        // a title is required and limited to 40 characters
        val create = rule.onAllNodes(hasText(app.string(R.string.common_create))).onFirst()
        create.assertIsNotEnabled()
        // Three spaces do not count as a title, so the button stays disabled.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        create.assertIsNotEnabled()
        // Input is appended to the spaces already typed, and 41 more characters go past the limit
        // of 40.
        rule.onNode(hasSetTextAction()).performTextInput("x".repeat(41))
        create.assertIsNotEnabled()
        // Clears the field first because input appends, so that the field holds exactly the title.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput(title)
        create.assertIsEnabled().performClick()
        app.waitFor(title)
    }

    @Test
    fun categoryIsCreatedRenamedAndDeleted() {
        app.start()
        openMenu(R.string.menu_categories)
        createCategory("Atemschutz")
        StartHarness.reveal(rule, "Atemschutz")
        // reveal exposes the row's action icons; the pencil is the second to last icon counted by
        // app.icons().
        app.icon(app.icons() - 2).performClick() // pencil
        app.waitFor(app.string(R.string.user_categories_edit_title))
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("Geräte")
        app.clickText(app.string(R.string.common_ok))
        app.waitFor("Geräte")
        StartHarness.reveal(rule, "Geräte")
        app.icon(app.icons() - 1).performClick() // delete
        // The warning text is formatted with the category's name.
        app.waitFor(app.string(R.string.user_categories_delete_warning, "Geräte"))
        app.clickText(app.string(R.string.common_yes))
        app.waitFor(app.string(R.string.user_categories_empty_message))
    }

    @Test
    fun categoryIsAssignedFromTheDetailsListsThePublicationAndLosesIt() {
        app.start()
        // bound fetches the app's own ReadingRepository by name; assigned reads the first emission
        // of observeBookmarks for id 2 each time it is called.
        val categories: ReadingRepository = app.bound("readingRepositoryProvider")
        fun assigned() = runBlocking { categories.observeBookmarks(2).first() }
        app.clickText("Atemschutz kompakt")
        app.waitFor(app.string(R.string.publication_details_categories))
        app.clickText(app.string(R.string.publication_details_categories))
        createCategory("Geräte")
        // back on the list once the title field has gone with the create screen
        app.until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        app.clickText("Geräte")
        // The assignment is stored asynchronously, so the test polls until exactly one entry is
        // there.
        app.until { assigned().size == 1 }
        app.back()
        app.back()

        openMenu(R.string.menu_categories)
        app.waitFor("Geräte")
        app.clickText("Geräte")
        app.waitFor("Atemschutz kompakt")
        // A long press on the publication offers to remove it from the category.
        rule.onNodeWithText("Atemschutz kompakt").performTouchInput { longClick() }
        app.waitFor(app.string(R.string.user_categories_delete_publication_title))
        app.clickText(app.string(R.string.user_categories_delete_publication_title))
        app.waitFor(app.string(R.string.user_categories_publications_empty))
        // The removal must also reach the repository, not only the list on screen.
        app.until { assigned().isEmpty() }
    }

    @Test
    fun newsForEveryReaderAreListedAndReadingOneClearsTheBadge() {
        app.start()
        // bound fetches the app's own StorageRepository, so getFile and observeStorage read the
        // news the screen shows.
        val news: StorageRepository = app.bound("storageRepositoryProvider")
        tab(2)
        // the feed's news of versions 11 and 21 stay hidden: no version is owned here
        val title = "Willkommen in der Bibliothek"
        app.waitFor(title)
        app.until { badge() }
        // a refresh still running would store the news as new again after they are read
        app.until { !news.observeStorage().value.inProgress }
        // The feed entry with id 302 must not be stored at all.
        assertEquals(null, runBlocking { news.getFile(302) })
        app.clickText(title)
        // the details show the page downloaded from the server
        app.until { webView()?.let { shadowOf(it).lastLoadedUrl }?.let { java.io.File(java.net.URI(it)).readText().contains("<h1>$title</h1>") } == true }
        // the details mark the news read from their view model's scope, which leaving them cancels
        app.until { runBlocking { news.getFile(303) }?.isNew == false }
        app.back()
        app.waitFor(title)
        // The badge disappears once no stored news is still marked new.
        app.until { !badge() }
    }

    /**
     * ViewModelProvider on the activity returns the same MainScreenViewModel the screen uses, so
     * the flag is the one the screen shows.
     */
    private fun badge(): Boolean {
        var shown = false
        app.scenario.onActivity { shown = ViewModelProvider(it)[MainScreenViewModel::class.java].uiStateFlow.value.showNewsBadge }
        return shown
    }
}
