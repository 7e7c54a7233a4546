package app.menu

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.annotations.data.CategoryRepositoryImpl
import app.annotations.data.LegalDocumentsRepositoryImpl
import app.annotations.data.NewsRepositoryImpl
import app.search2.StandInApp
import app.settings.Theme
import app.sync.PreferencesObserver
import app.sync.PreferencesUpdater
import app.ui.legal.LegalScreen
import app.viewmodel.LanguagesScreen
import de.peltetro.lookup.ui.main.menu.categories.CategoriesViewModel
import de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryScreen
import de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryViewModel
import de.peltetro.lookup.ui.main.menu.language.LanguagesViewModel
import de.peltetro.lookup.ui.main.menu.legal.LegalItemState
import de.peltetro.lookup.ui.main.menu.legal.LegalItemViewModel
import de.peltetro.lookup.ui.main.menu.legal.LegalScreenViewModel
import de.peltetro.lookup.ui.main.menu.theme.ThemesViewModel
import de.peltetro.lookup.ui.main.news.NewsViewModel
import de.peltetro.lookup.ui.main.news.details.NewsDetailsViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lookup2.CategoriesScreen
import news2.NewsDetailsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import theme.AppTheme
import ui.about.AboutScreen
import ui.news.NewsScreen
import ui.theme.screen.ThemesScreen

@RunWith(RobolectricTestRunner::class)
class MenuScreensTest {
    @get:Rule
    val rule = createComposeRule()
    private val app = StandInApp()
    private lateinit var nav: NavHostController

    @After
    fun stop() = app.stop()

    private fun show(start: String, graph: NavGraphBuilder.() -> Unit) = rule.setContent {
        AppTheme(Theme.LIGHT) {
            nav = rememberNavController()
            NavHost(nav, start, builder = graph)
        }
    }

    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    private fun screen(route: String, content: @Composable () -> Unit): NavGraphBuilder.() -> Unit = { composable(route) { content() } }

    @Test
    fun newsAreRefreshedFromTheServerAndOpenedAsRead() {
        runBlocking { app.documents.syncDocuments() }
        app.db.openHelper.writableDatabase.execSQL("UPDATE versions SET own = 1")
        val news = NewsRepositoryImpl(app.context, app.db, app.apis.newsfeedApi(app.graph), app.appState)
        show("news") {
            composable("news") { NewsScreen(navController = nav, model = NewsViewModel(news, app.appState, app.installations)) }
            composable("news_details/{id}", listOf(navArgument("id") { type = NavType.LongType })) { entry ->
                NewsDetailsScreen(navController = nav, model = NewsDetailsViewModel(news, SavedStateHandle(mapOf("id" to entry.arguments!!.getLong("id")))))
            }
        }
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        until { rule.onAllNodesWithText("Atemschutz kompakt").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { news.getFile(302) }!!.isNew)

        rule.onNodeWithText("Atemschutz kompakt").performClick()
        until { nav.currentDestination?.route == "news_details/{id}" }
        until { runBlocking { news.getFile(302) }?.isNew == false }
        rule.onNodeWithText("Atemschutz kompakt").assertExists()
    }
}
