/*
 * Launches MainActivity through StartHarness, replaces its content with the app's navigation graph
 * under the light theme, and visits every listed route in turn. For each route it navigates on the
 * main thread, then waits for a node showing that screen's title, resolved through the activity so
 * its locale applies. A route whose title never appears fails with an AssertionError that carries
 * the route as its message and the timeout as its cause.
 */
package de.peltetro.lookup

import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.settings.Theme
import de.silkcodeapps.kohlhammer.feuerwehr.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import theme.AppTheme

@RunWith(RobolectricTestRunner::class)
/** Each route of the graph opens its own screen in the running MainActivity (found by its title). */
class NavGraphScreensTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun everyRouteShowsItsScreensTitle() {
        // Assigned inside the composition, so it can be used only after waitForIdle has let the
        // first composition run.
        lateinit var nav: NavHostController
        val scenario = StartHarness.launch()
        lateinit var activity: MainActivity
        // onActivity runs synchronously on the main thread, so activity is set before setContent
        // is called.
        scenario.onActivity { activity = it }
        activity.setContent {
            AppTheme(Theme.LIGHT) {
                nav = rememberNavController()
                NavHost(nav, MainTab.LibraryTab.route, builder = NavHostContentLambda(Modifier, nav, 0))
            }
        }
        rule.waitForIdle()
        // Pairs of route and title resource; one title may serve two routes, such as the downloads
        // screen reached from the library and from the menu.
        val titles = listOf(
            MainTab.LibraryTab.route to R.string.title_library,
            "library/search_help" to R.string.search_help_title,
            "library/filters" to R.string.library_filter_title,
            "library/filters/categories" to R.string.library_categories_filter_title,
            "library/downloads" to R.string.download_manager_title,
            MainTab.libraryToc(1, 1) to R.string.publication_details_toc,
            MainTab.libraryCategoryDetails(1) to R.string.user_categories_title,
            MainTab.KeyTab.route to R.string.title_activation,
            MainTab.printShop(1) to R.string.printshop_title,
            MainTab.purchase(1) to R.string.in_app_purchase_title,
            "menu/languages" to R.string.menu_language,
            "menu/categories" to R.string.user_categories_title,
            "menu/theme" to R.string.menu_theme,
            "menu/downloadManager" to R.string.download_manager_title,
            "menu/legal" to R.string.menu_legal,
            "menu/about" to R.string.menu_about,
            "account/account" to R.string.title_account,
            "account/login" to R.string.account_login,
        )
        for ((route, title) in titles) {
            // Navigation must happen on the main thread, which onActivity provides; each route is
            // pushed on top of the previous one.
            scenario.onActivity { nav.navigate(route) }
            // a screen may show its title only once its view model's first state has come
            runCatching { rule.waitUntil(10_000) { rule.onAllNodesWithText(activity.getString(title)).fetchSemanticsNodes().isNotEmpty() } }
                .onFailure { throw AssertionError(route, it) }
        }
        scenario.close()
    }
}
