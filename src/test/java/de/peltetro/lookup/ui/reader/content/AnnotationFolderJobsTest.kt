/*
 * Tests the folder jobs of the annotations tab, and page sharing, against the test server's
 * annotation service, as a reader logged in with a separate address per test. `openFolders`
 * creates the folder "Wache Nord" in the store, logs in, shows the app's graph and opens the
 * folder tree in the reader's content screen. `uuid` names the folder under test, and `folder()`
 * reads its current stored state, which is null once it is gone. The tests act through long-press
 * menus and dialogs, then check both the store and the server's records for that reader.
 */
package de.peltetro.lookup.ui.reader.content

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.annotations.domain.SettingsDao
import app.annotation.ReaderState
import app.annotation.SyncState
import stubs.server.AnnotationStore
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import de.peltetro.lookup.AppDriver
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

/** The annotations tab's folder jobs (share, rename, delete, info, default, subscribe, unsubscribe, stop sharing, export) and sharing a page from the reader, in the running app (sample version 11). */
@RunWith(RobolectricTestRunner::class)
class AnnotationFolderJobsTest : ReaderJobsTest() {
    /**
     * Resolved on first use, after the app has started.
     */
    private val store by lazy { bound<DocumentStore>("documentStoreProvider") }
    private lateinit var uuid: String
    /**
     * Null once the folder has left the store, which the delete and unsubscribe tests wait for.
     */
    private fun folder() = runBlocking { store.observeDocuments().first() }.firstOrNull { it.uuid == uuid }

    private val annotations get() = StartHarness.server!!.services.annotations

    /** Logs a reader in, creates the folder [folder], opens the sample in the reader and from it the annotations tab's folder tree; [linked] is delivered after the login. [synced]: wait until the tab's sync has stored the folder. */
    private fun openFolders(login: String, folder: String = "Wache Nord", synced: Boolean = true, linked: () -> Unit = {}) {
        scenario = StartHarness.launch()
        waitFor(title)
        runBlocking {
            bound<DownloadRepository>("downloadRepositoryProvider").downloadPages(CoroutineScope(Dispatchers.IO), 1, 11)
            store.deleteDocumentFile("Wache Nord") // creates the folder, as the store names it; the login's sync sends it
            // `single` fails if there is no folder with that title, or more than one.
            uuid = store.observeDocuments().first().single { it.title == "Wache Nord" }.uuid
        }
        AppDriver(rule).run { logIn(reader(login)) }
        // Runs after the login and before the graph is shown, so intents such as an invitation
        // link reach a logged-in app.
        linked()
        nav = StartHarness.graph(scenario, rule)
        waitFor(title)
        until { runBlocking { documents.loadDocumentInfo(11) }?.pages?.size == 3 }
        click(title)
        openContentFromReader()
        waitFor("Löschmittel")
        // Tab 3 is the annotations tab.
        contentTab(3)
        // the top bar's list/tree switch (its icons: back, switch)
        until { rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size > 2 }
        // Index 1 of the clickable nodes is the list/tree switch.
        rule.onAllNodes(hasClickAction())[1].performClick()
        // Substring matching, because a subscribed folder's row also shows its share name.
        until { rule.onAllNodes(hasText(folder, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // the sync has sent the folder and stored the server's answer (a sync still running when
        // the folder changes stores the answer over the change)
        if (synced) until { folder()?.syncState == SyncState.UpToDate }
    }

    /** Another reader's folder "Einsatzplanung" (f-1), shared as "wache-3", to which [login] is subscribed before logging in. */
    private fun openSubscribed(login: String) {
        annotations.shareFolder("owner@example.org", "f-1", "Einsatzplanung", "wache-3")
        // Creates the reader's server store if it is missing and subscribes it to f-1 before the
        // login, so the sync delivers the folder.
        annotations.stores.getOrPut("reader:$login") { AnnotationStore() }.subscriptions += "f-1"
        openFolders(login, "Einsatzplanung")
        // Points `uuid` at the subscribed folder instead of the one `openFolders` created.
        uuid = "f-1"
    }

    private fun folderMenu(entry: String, folder: String = "Wache") {
        // Substring matching: "Wache" matches the row "Wache Nord".
        rule.onAllNodes(hasText(folder, substring = true)).onFirst().performTouchInput { longClick() }
        waitFor(entry)
        click(entry)
    }

    @Test
    fun aFolderIsSharedFromItsMenuWithTheServersLinkAndItsQrCode() {
        openFolders("anna@example.org")
        folderMenu("Share folder")
        waitFor("Generate link")
        // Replaces the suggested share name with "Nord", which the screen shows afterwards.
        rule.onNode(hasSetTextAction()).performTextReplacement("Nord")
        click("Generate link")
        val model = ViewModelProvider(nav.currentBackStackEntry!!)[AnnotationFolderShareViewModel::class.java]
        fun state() = runBlocking { model.sharingState.first() }
        until { state()?.sharingLinkQrBitmap != null }
        // The link is the server's root with the folder's uuid as `agsu` parameter.
        assertEquals(StartHarness.server!!.root + "?agsu=" + uuid, state()!!.sharingLink)
        waitFor("Nord")
        until { folder()!!.isShared }
    }

    @Test
    fun aFolderIsRenamedAndDeletedWithConfirm() {
        // the server holds the tab's sync until the menu is open: the menu stays open while the sync stores the folder
        val server = annotations.stores.getOrPut("reader:ben@example.org") { AnnotationStore() }
        // Opens the menu while holding the reader's server store, so the sync waits; leaving the
        // block lets it finish, and only then is the rename clicked.
        synchronized(server) {
            openFolders("ben@example.org", synced = false)
            rule.onAllNodes(hasText("Wache", substring = true)).onFirst().performTouchInput { longClick() }
            waitFor("Rename folder")
        }
        until { folder()?.syncState == SyncState.UpToDate }
        click("Rename folder")
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextReplacement("Wache Süd")
        click("OK")
        until { folder()?.title == "Wache Süd" }
        waitFor("Wache Süd")
        folderMenu("Delete folder")
        waitFor("Delete this folder and its annotations?")
        // Confirming removes the folder, so `folder()` becomes null.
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
        // The page link is built from the server's root and the shown version and page.
        assertEquals(StartHarness.server!!.root + "shared/11/1", state()!!.sharingLink)
        waitFor("Page 1")
        assertNotNull(state()!!.pageInfo)
    }

    @Test
    fun aFolderInvitationLinkSubscribesAndTheFolderIsListedAsAnothersInTheTree() {
        annotations.shareFolder("owner@example.org", "f-1", "Einsatzplanung", "wache-3")
        openFolders("carla@example.org", "Einsatzplanung") {
            scenario.onActivity {
                // Delivers the invitation link as a new intent to the running activity, as a link
                // opened from outside would arrive.
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(StartHarness.server!!.root + "?agsu=f-1")))
            }
            waitFor("Subscribe to the shared folder wache-3 (Einsatzplanung)?")
            click("OK")
            waitFor("You have subscribed to Einsatzplanung.")
            click("OK")
        }
        uuid = "f-1"
        // The subscription is recorded on the server for this reader only.
        assertEquals(setOf("f-1"), annotations.stores.getValue("reader:carla@example.org").subscriptions)
        assertEquals(false, folder()!!.isOwned)
    }

    @Test
    fun aSubscribedFolderIsLeftFromItsMenu() {
        openSubscribed("dora@example.org")
        folderMenu("Unsubscribe", "Einsatzplanung")
        until { folder() == null }
        // Leaving the folder removes it from the store and empties the server's subscriptions.
        assertEquals(emptySet<String>(), annotations.stores.getValue("reader:dora@example.org").subscriptions)
    }

    @Test
    fun aFoldersInfoShowsItsTitleAndShareName() {
        openSubscribed("emil@example.org")
        folderMenu("Info", "Einsatzplanung")
        // the dialog: the title and the share name (the row shows them as "Einsatzplanung (wache-3)")
        waitFor("wache-3")
        waitFor("Einsatzplanung")
        click("OK")
        until { rule.onAllNodes(hasText("wache-3")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aFolderIsMadeTheDefaultByItsStarAndTakesTheNextAnnotation() {
        openFolders("finn@example.org")
        // the star at the start of the folder's row
        val row = rule.onAllNodes(hasText("Wache Nord")).fetchSemanticsNodes().first().boundsInRoot
        val stars = rule.onAllNodes(hasClickAction())
        // The star is the clickable node narrower than the row whose centre lies in the row's
        // height; if none is found, the index is -1 and the lookup fails.
        stars[stars.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.width < row.width && it.boundsInRoot.center.y in row.top..row.bottom }].performClick()
        val settings = bound<SettingsDao>("settingsDaoProvider")
        until { runBlocking { settings.observeSummary().first().defaultAnnotationFolderUuid } == uuid }
        // Builds the metadata for a new annotation on version 11 off the main thread; the default
        // folder is the only folder it names.
        val marked = io { store.buildDocumentMeta(11, 0, 0, 0, 2, ReaderState.Content.Stale, "Atemschutz") }
        assertEquals(listOf(uuid), marked.folders.map { it.uuid })
    }

    @Test
    fun aSharedFolderStopsSharingFromItsMenu() {
        openFolders("greta@example.org")
        // The store's `searchText` call shares the folder under "Nord-Ost", and the server marks
        // it as shared.
        io { store.searchText(folder()!!, "Nord-Ost") } // a share name of its own: the server holds the other tests' shares
        until { folder()!!.isShared }
        folderMenu("Stop sharing")
        until { !folder()!!.isShared }
        // Stopping the share leaves no share entry under the folder's uuid on the server.
        assertEquals(null, annotations.stores.getValue("reader:greta@example.org").shares[uuid])
    }

    @Test
    fun annotationsAreExportedToTheReadersAddressFromTheTabsMenu() {
        openFolders("hugo@example.org")
        // the bottom bar's menu, the last clickable
        rule.onAllNodes(hasClickAction()).run { get(fetchSemanticsNodes().lastIndex).performClick() }
        waitFor("Export annotations")
        click("Export annotations")
        waitFor("Export your annotations?")
        waitFor("hugo@example.org")
        click("OK")
        waitFor("Annotations exported.")
        // The export is recorded once, to the reader's own address.
        assertEquals(listOf("hugo@example.org"), annotations.stores.getValue("reader:hugo@example.org").exports)
    }
}
