package de.peltetro.lookup.ui.reader.content

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import de.peltetro.lookup.AppDriver
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.ui.reader.ReaderJobsTest
import de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationFolderShareViewModel
import de.peltetro.lookup.ui.reader.page_share.PageShareViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sharing a folder from the content screen's annotations tab and a page from the reader, in the running app (sample version 11). */
@RunWith(RobolectricTestRunner::class)
class AnnotationFolderJobsTest : ReaderJobsTest() {
    private val store by lazy { bound<DocumentStore>("documentStoreProvider") }
    private lateinit var uuid: String
    private fun folder() = runBlocking { store.observeDocuments().first() }.firstOrNull { it.uuid == uuid }

    /** Logs a reader in, creates the folder "Wache Nord" and opens the annotations tab's folder tree. */
    private fun openFolders(login: String) {
        scenario = StartHarness.launch()
        waitFor(title)
        runBlocking {
            bound<DownloadRepository>("downloadRepositoryProvider").downloadPages(CoroutineScope(Dispatchers.IO), 1, 11)
            store.deleteDocumentFile("Wache Nord") // creates the folder, as the store names it; the login's sync sends it
            uuid = store.observeDocuments().first().single { it.title == "Wache Nord" }.uuid
        }
        AppDriver(rule).run { logIn(reader(login)) }
        nav = StartHarness.graph(scenario, rule)
        scenario.onActivity { nav.navigate(MainTab.readerContent(1, 11, tabIndex = 3)) }
        // the top bar's list/tree switch (its icons: back, switch)
        until { rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size > 2 }
        rule.onAllNodes(hasClickAction())[1].performClick()
        waitFor("Wache Nord")
    }

    private fun folderMenu(entry: String) {
        rule.onAllNodes(hasText("Wache", substring = true)).onFirst().performTouchInput { longClick() }
        waitFor(entry)
        click(entry)
    }

    @Test
    fun aFolderIsSharedFromItsMenuWithTheServersLinkAndItsQrCode() {
        openFolders("anna@example.org")
        folderMenu("Share folder")
        waitFor("Generate link")
        rule.onNode(hasSetTextAction()).performTextReplacement("Nord")
        click("Generate link")
        val model = ViewModelProvider(nav.currentBackStackEntry!!)[AnnotationFolderShareViewModel::class.java]
        fun state() = runBlocking { model.sharingState.first() }
        until { state()?.sharingLinkQrBitmap != null }
        assertEquals(StartHarness.server!!.root + "annotations/shared/Nord", state()!!.sharingLink)
        waitFor("Nord")
        until { folder()!!.isShared }
    }

    @Test
    fun aFolderIsRenamedAndDeletedWithConfirm() {
        openFolders("ben@example.org")
        folderMenu("Rename folder")
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextReplacement("Wache Süd")
        click("OK")
        until { folder()?.title == "Wache Süd" }
        waitFor("Wache Süd")
        folderMenu("Delete folder")
        waitFor("Delete this folder and its annotations?")
        click("Confirm")
        until { folder() == null }
    }

    @Test
    fun aPageIsSharedFromTheReaderWithTheServersLinkAndItsQrCode() {
        openReader(graph = true)
        waitFor("1 / 3")
        clickIcon("Share page")
        waitFor("Share page")
        val model = ViewModelProvider(nav.currentBackStackEntry!!)[PageShareViewModel::class.java]
        fun state() = runBlocking { model.uiState.first() }
        until { state()?.sharingLinkQrBitmap != null }
        assertEquals(StartHarness.server!!.root + "shared/11/1", state()!!.sharingLink)
        waitFor("Page 1")
        assertNotNull(state()!!.pageInfo)
    }
}
