/*
 * Builds the app's navigation graph into a bare NavHostController, with no activity, and navigates
 * to routes built by MainTab. open returns the matched destination's route pattern together with
 * its argument bundle, and assertOpens compares the pattern and the named argument values.
 * assertEquals compares boxed values, so 1L and 1 differ, and each expected value therefore also
 * fixes the argument's declared type: Long, Int, Boolean or String. Arguments that are not named
 * are not checked.
 */
package de.peltetro.lookup

import android.net.Uri
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The graph of NavHostContentLambda opens every route MainTab builds, with the argument types the view models read. */
@RunWith(RobolectricTestRunner::class)
class NavGraphRoutesTest {
    /**
     * The application context is enough because nothing is drawn; routes are only resolved.
     */
    private val nav = NavHostController(ApplicationProvider.getApplicationContext()).apply {
        navigatorProvider.addNavigator(ComposeNavigator())
        // Both navigators must be registered before the graph is set, or building composable and
        // dialog destinations fails for lack of a navigator.
        navigatorProvider.addNavigator(DialogNavigator())
        graph = createGraph(startDestination = MainTab.LibraryTab.route) {
            // Runs the app's graph builder on this builder, so the test resolves the same
            // destinations the app does.
            NavHostContentLambda(Modifier, this@apply, 0).invoke(this)
        }
    }

    /** Navigates to [link] and returns the destination's route pattern and its arguments. */
    private fun open(link: String): Pair<String?, Map<String, Any?>> {
        nav.navigate(link)
        // The !! expects navigate to have pushed an entry and that entry to carry arguments.
        val entry = nav.currentBackStackEntry!!
        val args = entry.arguments!!
        // route is the pattern with its placeholders, not the link that was navigated to.
        return entry.destination.route to args.keySet().associateWith { args.get(it) }
    }

    private fun assertOpens(link: String, route: String, vararg args: Pair<String, Any?>) {
        val (opened, values) = open(link)
        // The link serves as the failure message, naming the route that broke.
        assertEquals(link, route, opened)
        args.forEach { (name, value) -> assertEquals("$link: $name", value, values[name]) }
    }

    @Test
    fun routesBuiltByMainTabOpenTheirDestinationsWithTypedArguments() {
        // The link carries no restore value, so the expected false comes from its default; the ids
        // here are Long and the page is Int.
        assertOpens(MainTab.readerSearch(1, 2, 5, query = "Schaum"),
            "reader/{document_id}/{version_id}/{currentPage}/search?restore={restore}&query={query}",
            "document_id" to 1L, "version_id" to 2L, "currentPage" to 5, "restore" to false, "query" to "Schaum")
        assertOpens(MainTab.readerPageShare(1, 2, 3), "reader/{document_id}/{version_id}/pageShare?currentPage={currentPage}",
            "document_id" to 1L, "version_id" to 2L, "currentPage" to 3)
        assertOpens(MainTab.readerMediaFile(1, 2, 7, true), "reader/{document_id}/{version_id}/content/media/file/{file_id}?readRights={readRights}",
            "version_id" to 2L, "file_id" to 7L, "readRights" to true)
        assertOpens(MainTab.readerMediaFolderTeaser(1, 2, 8, "Bilder", true),
            "reader/{document_id}/{version_id}/content/media/folderTeaser/{folder_id}?title={title}&hasTeaser={teaser}",
            "version_id" to 2L, "folder_id" to 8L, "title" to "Bilder", "teaser" to true)
        assertOpens(MainTab.versionsList(1, 2), "library/versionsList/{document_id}/{version_id}?printShopOnly={printShopOnly}",
            "document_id" to 1L, "version_id" to 2L, "printShopOnly" to false)
        assertOpens(MainTab.libraryToc(1, 2), "library/details/toc/{document_id}/{version_id}", "document_id" to 1L, "version_id" to 2L)
        assertOpens(MainTab.printShop(2), "printShop/{version_id}", "version_id" to 2L)
        // Here both ids are Int, unlike the Long ids of the reader routes.
        assertOpens(MainTab.libraryDetails(1, 2), "library/details/{document_id}?version={version_id}", "document_id" to 1, "version_id" to 2)
        // The version id here is Int as well.
        assertOpens(MainTab.purchase(2), "purchase/{version_id}", "version_id" to 2)
        assertOpens(MainTab.libraryCategoryDetails(1), "library/details/categories/{document_id}", "document_id" to 1L)
        assertOpens(MainTab.menuCategory(3), "menu/categories/{id}", "id" to 3L)
        assertOpens(MainTab.newsDetails(4), "news_details/{id}", "id" to 4L)
        // The expected pattern is taken from MainTab itself.
        assertOpens(MainTab.activationCode("K-1"), MainTab.activationCodePattern, "code" to "K-1")
        assertOpens(MainTab.annotationFolder("f-1"), "annotationFolders/{annotation_folder_uuid}", "annotation_folder_uuid" to "f-1")
        // The enum value appears in the route as privacy.
        assertOpens(MainTab.legalPage(MainTab.LegalPage.PrivacyPage), "menu/legal/{legal}?title={title}", "legal" to "privacy")
        assertOpens(MainTab.legalPageWithTitle(MainTab.LegalPage.ImprintPage, "account", "Impressum"),
            "account/legal/{legal}?title={title}", "legal" to "imprint", "title" to "Impressum")
        assertOpens(MainTab.pdfPage("Anhang", Uri.parse("file:///a.pdf")), "pdf?title={title},uri={uri}", "title" to "Anhang", "uri" to "file:///a.pdf")
        assertOpens(MainTab.mediaImage("http://h/i.png"), "media/image?url={url}", "url" to "http://h/i.png")
        assertOpens(MainTab.mediaVideo("http://h/v.mp4"), "media/video?url={url}", "url" to "http://h/v.mp4")
        assertOpens(MainTab.webLogin("http://h/login"), "account/login/web?url={url}", "url" to "http://h/login")
        // Routes without arguments are checked only for their pattern.
        assertOpens(MainTab.socialNetworkDeprecated, "socialNetworkDeprecated")
        assertOpens(MainTab.socialNetworkLogin, "socialNetworkDeprecated/login")
        assertOpens(MainTab.AccountTab.route, "account/root")
        // Each tab's route is also its pattern, as tabs take no arguments.
        listOf(MainTab.LibraryTab, MainTab.KeyTab, MainTab.NewsTab, MainTab.MenuTab).forEach { assertOpens(it.route, it.route) }
        // Fixed routes must resolve to a pattern identical to the link.
        listOf("library/search", "library/search_help", "reader/search_help", "library/filters", "library/filters/categories",
            "library/downloads", "library/details/categories/create", "annotationFilters", "menu/languages", "menu/categories",
            "menu/categories/create", "menu/theme", "menu/downloadManager", "menu/legal", "menu/about", "account/account",
            "account/account/changePassword", "account/login", "account/signup").forEach { assertOpens(it, it) }
    }
}
