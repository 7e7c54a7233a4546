package de.peltetro.lookup.ui.reader.content

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import app.annotation.ReaderState
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import app.annotations.domain.SettingsDao
import app.settings.ViewMode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasClickAction
import kotlinx.coroutines.flow.first
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.StartHarness
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import javax.inject.Provider

/** The reader's content screen in the running app, on the downloaded sample version 2/21. */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var nav: NavHostController

    @After
    fun close() = scenario.close()

    @Suppress("UNCHECKED_CAST")
    private fun <T> bound(field: String): T {
        val component = (RuntimeEnvironment.getApplication() as LookUpApplication).generatedComponent()
        return (component.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(component) as Provider<T>).get()
    }

    private fun until(condition: () -> Boolean) = try {
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    } catch (e: Throwable) {
        throw AssertionError("screen:\n" + StartHarness.screenTexts(rule), e)
    }

    private fun waitFor(text: String) = until { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) = rule.onAllNodes(hasText(text)).onFirst().performClick()

    /** Downloads the sample version and opens its content screen over the library (as the reader does). */
    private fun openContent(tab: Int = 0) {
        scenario = StartHarness.launch()
        waitFor("Atemschutz kompakt")
        @Suppress("OPT_IN_USAGE")
        runBlocking { bound<DownloadRepository>("downloadRepositoryProvider").downloadPages(GlobalScope, 2, 21) }
        nav = StartHarness.graph(scenario, rule)
        scenario.onActivity { nav.navigate(MainTab.readerContent(2, 21, tabIndex = tab)) }
    }

    @Test
    fun tableOfContentsHandsTheChosenChaptersPageBack() {
        openContent()
        waitFor("Überwachung")
        click("Überwachung")
        until { nav.currentDestination?.route == MainTab.LibraryTab.route }
        // the index of the chapter's page (page 2), as the overview hands it back
        assertEquals(1, nav.currentBackStackEntry!!.savedStateHandle.get<Int>("currentPage"))
    }

    /** Page thumbnails are rendered by Pdfium's native code, which Robolectric lacks: cached ones are used. */
    private fun thumbnails(vararg pageIds: Int) = pageIds.forEach { id ->
        val thumbnail = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "documents/2/21/preview/$id.jpg")
        thumbnail.parentFile!!.mkdirs()
        thumbnail.outputStream().use { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.RGB_565).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, it) }
    }

    @Test
    fun overviewHandsTheTappedPageBack() {
        thumbnails(*(2101..2120).toList().toIntArray())
        openContent(tab = 1)
        waitFor("2")
        rule.onAllNodes(hasText("2"))[0].performClick()
        until { nav.currentDestination?.route == MainTab.LibraryTab.route }
        assertEquals(1, nav.currentBackStackEntry!!.savedStateHandle.get<Int>("currentPage"))
    }

    @Test
    fun annotationsTabListsTheAnnotationShowsItByFolderAndCreatesAFolder() {
        val store by lazy { bound<DocumentStore>("documentStoreProvider") }
        openContent(tab = 3)
        runBlocking { store.buildDocumentMeta(21, 0, 0, 0, 2, ReaderState.Content.Stale, "Pressluftatmer versorgen") }
        waitFor("Pressluftatmer versorgen")

        // the top bar's list/tree switch (its icons: back, switch)
        rule.onAllNodes(hasClickAction())[1].performClick()
        val settings = bound<SettingsDao>("settingsDaoProvider")
        until { runBlocking { settings.observeSummary().first().contentAnnotationsAppearance } == ViewMode.TREE }
        waitFor("personal")
        click("personal")
        waitFor("Pressluftatmer versorgen")

        // the bottom bar's menu: create a folder
        val icons = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size
        rule.onAllNodes(hasClickAction())[icons - 1].performClick()
        click("New folder")
        rule.onNode(hasSetTextAction()).performTextInput("Wache Nord")
        click("OK")
        until { runBlocking { store.observeDocuments().first() }.any { it.title == "Wache Nord" } }
        waitFor("Wache Nord")
    }

    @Test
    fun bookmarksTabListsANewBookmarkInThePersonalFolderAndOpensItsPage() {
        thumbnails(2102)
        openContent(tab = 4)
        // a bookmark goes to the personal folder, which the database puts in when it is created
        runBlocking { bound<DocumentStore>("documentStoreProvider").buildDocumentMeta(21, 1, 1, 0, 0, ReaderState.Loading, "") }
        waitFor("Page 2")
        click("Page 2")
        until { nav.currentDestination?.route == MainTab.LibraryTab.route }
        assertEquals(1, nav.currentBackStackEntry!!.savedStateHandle.get<Int>("currentPage"))
    }

    @Test
    fun annotationFiltersOpenFromTheAnnotationsTabToggleAFolderAndResetAll() {
        openContent(tab = 3)
        runBlocking { bound<DocumentStore>("documentStoreProvider").buildDocumentMeta(21, 0, 0, 0, 2, ReaderState.Content.Stale, "Pressluftatmer versorgen") }
        waitFor("Pressluftatmer versorgen")
        // the bottom bar: filter button, the five tab switches, the menu
        val icons = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size
        rule.onAllNodes(hasClickAction())[icons - 7].performClick()
        waitFor("Folders")
        click("Folders")
        click("personal")
        val settings = bound<SettingsDao>("settingsDaoProvider")
        until { runBlocking { settings.observeSettings().first().folderUuids } == listOf("personal") }
        click("Reset all")
        until { runBlocking { settings.observeSettings().first().folderUuids }.isEmpty() }
    }
}
