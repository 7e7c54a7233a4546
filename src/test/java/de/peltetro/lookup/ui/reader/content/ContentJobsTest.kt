/*
 * Drives the reader's content screen through the running app under Robolectric: its table of
 * contents, page overview, annotations and bookmarks tabs. It inherits scenario, nav, rule and the
 * wait and click helpers from ReaderJobsTest. Every test begins with openContent, which launches
 * the app, downloads sample 2/21 and reaches the content screen from the reader, optionally
 * switching to a tab. Data is put straight into DocumentStore, the UI is worked, and the outcome
 * is read back from the store, SettingsDao, navigation or started intents. Buttons without text
 * are found by their place among clickable nodes or by their bounds, through row and buttons.
 */
package de.peltetro.lookup.ui.reader.content

import androidx.compose.ui.test.hasText
import app.annotation.Annotation2
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import app.annotation.ReaderState
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import app.annotations.domain.SettingsDao
import app.settings.ViewMode
import app.settings.AnnotationAttachmentTypeFilter
import app.settings.AnnotationTypeFilter
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasClickAction
import kotlinx.coroutines.flow.first
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.ui.reader.ReaderJobsTest
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Test
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The reader's content screen, opened from the reader in the running app, on the downloaded sample version 2/21. */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest : ReaderJobsTest() {
    /** Downloads the sample version, opens it from the library and its content screen from the reader's menu, on [tab] of the bottom bar's switch. */
    private fun openContent(tab: Int = 0) {
        // The library must list the sample before the nav graph is taken from the scenario.
        scenario = StartHarness.launch()
        waitFor("Atemschutz kompakt")
        nav = StartHarness.graph(scenario, rule)
        waitFor("Atemschutz kompakt")
        // GlobalScope needs the opt-in suppressed here; runBlocking waits for downloadPages to
        // return.
        @Suppress("OPT_IN_USAGE")
        runBlocking { bound<DownloadRepository>("downloadRepositoryProvider").downloadPages(GlobalScope, 2, 21) }
        // Waits until document 21's info lists both pages, so the reader opens on the full
        // download.
        until { runBlocking { documents.loadDocumentInfo(21) }?.pages?.size == 2 }
        click("Atemschutz kompakt")
        // Reaching the screen from the reader lets readerShows later see navigation leave the
        // content route.
        openContentFromReader()
        waitFor("Überwachung")
        // The screen opens on the table of contents, where Überwachung shows, so contentTab is
        // called only for other tabs.
        if (tab > 0) contentTab(tab)
    }

    /** Back in the reader, on page [page] of the sample's two. */
    private fun readerShows(page: Int) {
        // The reader is back once the route no longer contains /content; a null route keeps the
        // wait going, since null == false is false.
        until { nav.currentDestination?.route?.contains("/content") == false }
        // The page label reads as the page over the sample's two, for example 2 / 2.
        waitFor("$page / 2")
    }

    @Test
    fun tableOfContentsTurnsTheReaderToTheChosenChapter() {
        openContent()
        waitFor("Überwachung")
        click("Überwachung")
        readerShows(2)
    }

    /** Page thumbnails are rendered by Pdfium's native code, which Robolectric lacks: cached ones are used. */
    private fun thumbnails(vararg pageIds: Int) = pageIds.forEach { id ->
        val thumbnail = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "documents/2/21/preview/$id.jpg")
        // Previews go under documents/2/21/preview in the cache, named by page id; the directory
        // is made first.
        thumbnail.parentFile!!.mkdirs()
        // A 4 by 4 JPEG is enough to be decoded as a thumbnail.
        thumbnail.outputStream().use { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.RGB_565).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, it) }
    }

    @Test
    fun overviewTurnsTheReaderToTheTappedPage() {
        // The range 2101..2120 is spread as twenty vararg ids.
        thumbnails(*(2101..2120).toList().toIntArray())
        openContent(tab = 1)
        waitFor("2")
        // The first node with text 2 is taken as the second page's tile.
        rule.onAllNodes(hasText("2"))[0].performClick()
        readerShows(2)
    }

    @Test
    fun annotationsTabListsTheAnnotationShowsItByFolderAndCreatesAFolder() {
        // Lazy, so the store is read only after openContent has started the app.
        val store by lazy { bound<DocumentStore>("documentStoreProvider") }
        openContent(tab = 3)
        // Built after the tab opens, so the list shows it through its store flow.
        runBlocking { store.buildDocumentMeta(21, 0, 0, 0, 2, ReaderState.Content.Stale, "Pressluftatmer versorgen") }
        waitFor("Pressluftatmer versorgen")

        // the top bar's list/tree switch (its icons: back, switch)
        rule.onAllNodes(hasClickAction())[1].performClick()
        val settings = bound<SettingsDao>("settingsDaoProvider")
        // The switch is stored: the summary's contentAnnotationsAppearance must become TREE.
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
        // The new folder is stored as a document titled Wache Nord.
        until { runBlocking { store.observeDocuments().first() }.any { it.title == "Wache Nord" } }
        waitFor("Wache Nord")
    }

    @Test
    fun bookmarksTabOpensABookmarksPageIsShownAgainAndEditsAndDeletesTheBookmark() {
        thumbnails(2102)
        openContent(tab = 4)
        // a bookmark goes to the personal folder, which the database puts in when it is created
        runBlocking { bound<DocumentStore>("documentStoreProvider").buildDocumentMeta(21, 1, 1, 0, 0, ReaderState.Loading, "") }
        // The bookmark shows as a row labelled with its page.
        waitFor("Page 2")
        click("Page 2")
        readerShows(2)
        // the reader opens its content screen again on the tab it was left on
        openContentFromReader()
        // Page 2 showing again confirms the screen reopened on the bookmarks tab.
        waitFor("Page 2")

        // the list edits the bookmark's title, then deletes it
        val store = bound<DocumentStore>("documentStoreProvider")
        // Takes a new snapshot of observePageBookmarks(21, 1) at each call, which the waits below
        // poll.
        fun bookmarks() = runBlocking { store.observePageBookmarks(21, 1).first() }
        clickIcon("more")
        // The edit icon appears only after the more menu opens.
        until { rule.onAllNodes(hasContentDescription("edit")).fetchSemanticsNodes().isNotEmpty() }
        clickIcon("edit")
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("Merken")
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()
        // The title is stored as the bookmark's first attachment, a text annotation.
        until { (bookmarks().single().attachments.firstOrNull() as? Annotation2.TextAnnotation)?.text == "Merken" }
        until { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        until { rule.onAllNodes(hasContentDescription("Delete")).fetchSemanticsNodes().isNotEmpty() }
        clickIcon("Delete")
        // An empty list shows the delete reached the store.
        until { bookmarks().isEmpty() }
    }

    @Test
    fun annotationFiltersOpenFromTheAnnotationsTabToggleAFolderAndResetAll() {
        openContent(tab = 3)
        runBlocking { bound<DocumentStore>("documentStoreProvider").buildDocumentMeta(21, 0, 0, 0, 2, ReaderState.Content.Stale, "Pressluftatmer versorgen") }
        waitFor("Pressluftatmer versorgen")
        // the bottom bar: filter button, the five tab switches, the menu
        val icons = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size
        // With n clickables, index n - 7 is the filter button, since the five tab switches and the
        // menu are the last six.
        rule.onAllNodes(hasClickAction())[icons - 7].performClick()
        waitFor("Folders")
        click("Folders")
        click("personal")
        val settings = bound<SettingsDao>("settingsDaoProvider")
        // Choosing personal stores it as the only folder filter.
        until { runBlocking { settings.observeSettings().first().folderUuids } == listOf("personal") }
        click("Reset all")
        // Reset all empties the folder filter in the stored settings.
        until { runBlocking { settings.observeSettings().first().folderUuids }.isEmpty() }
    }

    /** The clickable nodes on the row of [text], left to right. */
    private fun row(text: String): List<SemanticsNodeInteraction> {
        // The row is the vertical span of the first node that shows the text.
        val row = rule.onAllNodes(hasText(text)).onFirst().fetchSemanticsNode().boundsInRoot
        val buttons = rule.onAllNodes(hasClickAction())
        // A clickable counts as on the row when its centre's y lies within the row's top..bottom;
        // for a row from 100 to 160, a centre at 130 is kept. The kept nodes are then sorted by
        // their left edge.
        return buttons.fetchSemanticsNodes().indices.map { buttons[it] }
            .filter { it.fetchSemanticsNode().boundsInRoot.center.y in row.top..row.bottom }
            .sortedBy { it.fetchSemanticsNode().boundsInRoot.left }
    }

    /**
     * Keeps only the row's nodes that set a Role, so indices count those alone.
     */
    private fun buttons(text: String) = row(text).filter { SemanticsProperties.Role in it.fetchSemanticsNode().config }

    @Test
    fun anAnnotationOfTheListIsSharedMovedToAnotherFolderDeletedAndOpensItsPage() {
        val store = bound<DocumentStore>("documentStoreProvider")
        openContent(tab = 3)
        io { store.deleteDocumentFile("Wache Nord") }
        // The first annotation is kept so it can be found again by uuid after the move and the
        // delete.
        val first = io { store.buildDocumentMeta(21, 0, 0, 0, 2, ReaderState.Content.Stale, "Pressluftatmer versorgen") }
        io { store.buildDocumentMeta(21, 1, 1, 0, 2, ReaderState.Content.Stale, "Flaschendruck prüfen") }
        waitFor("Page 1")
        // the row's buttons: attachments, folders, share
        buttons("Page 1")[2].performClick()
        var shared: Intent? = null
        // Drains started activities until a chooser comes up; the send intent is wrapped in it as
        // EXTRA_INTENT.
        until { shared = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; shared?.action == Intent.ACTION_CHOOSER }
        val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text must contain the annotation's text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Pressluftatmer versorgen"))

        // Index 1 of the row's buttons opens the folder picker.
        buttons("Page 1")[1].performClick()
        waitFor("Choose folder")
        rule.onNode(hasText("Wache Nord") and hasAnyAncestor(isDialog())).performClick()
        // the picker's cross confirms: the dialog's top right button
        val dialog = rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))
        // Of the dialog's two topmost clickables, the one farthest right is clicked.
        dialog.fetchSemanticsNodes().indices.map { dialog[it] }.sortedBy { it.fetchSemanticsNode().boundsInRoot.top }.take(2)
            .maxBy { it.fetchSemanticsNode().boundsInRoot.left }.performClick()
        // Finds the first annotation among document 21's annotations; it returns null once that
        // annotation is deleted.
        fun stored() = io { store.observeAnnotations(21).first() }.map { it.annotation }.find { it.uuid == first.uuid }
        // The move shows as a folder titled Wache Nord on the stored annotation.
        until { stored()?.folders?.map { it.title }?.contains("Wache Nord") == true }

        rule.onAllNodes(hasText("Page 1")).onFirst().performTouchInput { swipeLeft() }
        // the delete button the swipe reveals: the row's only clickable without text or role
        row("Page 1").single { it.fetchSemanticsNode().config.let { c -> SemanticsProperties.Role !in c && SemanticsProperties.Text !in c } }.performClick()
        // Null means the annotation is gone from the store.
        until { stored() == null }

        // Tapping the remaining annotation must turn the reader to page 2.
        click("Flaschendruck prüfen")
        readerShows(2)
    }

    @Test
    fun annotationFiltersByAttachmentTypeAndByColourAreStoredAndListOnlyTheMatchingAnnotations() {
        val store = bound<DocumentStore>("documentStoreProvider")
        val settings = bound<SettingsDao>("settingsDaoProvider")
        openContent(tab = 3)
        // Only this annotation gets a text attachment, so only it matches the Notes filter.
        val noted = io { store.buildDocumentMeta(21, 0, 0, 0, 2, ReaderState.Content.Stale, "Pressluftatmer versorgen") }
        io { store.addTextAttachment(noted.uuid, "Flasche tauschen") }
        // This second annotation has no attachment and is built with ReaderState.Content.Partial;
        // the Green filter below must keep it alone.
        io { store.buildDocumentMeta(21, 1, 1, 0, 2, ReaderState.Content.Partial, "Flaschendruck prüfen") }
        waitFor("Flaschendruck prüfen")
        // Opens the filter sheet, then a section, then toggles an entry; the same entry chosen
        // twice is cleared again, as the second Notes call shows.
        fun filter(section: String, entry: String) {
            // the bottom bar: filter button, the five tab switches, the menu
            val icons = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size
            rule.onAllNodes(hasClickAction())[icons - 7].performClick()
            waitFor(section)
            click(section)
            waitFor(entry)
            click(entry)
        }
        // A text counts as shown while any node carries it.
        fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

        filter("Attachments", "Notes")
        // The choice is stored before the list is checked.
        until { io { settings.observeSettings().first().attachmentTypes } == listOf(AnnotationAttachmentTypeFilter.NOTES) }
        iconButtons().first().performClick()
        waitFor("Pressluftatmer versorgen")
        // Polls until the annotation without a note leaves the list.
        until { !shown("Flaschendruck prüfen") }

        filter("Attachments", "Notes")
        // The second toggle removes the Notes filter.
        until { io { settings.observeSettings().first().attachmentTypes }.isEmpty() }
        click("Attachments")
        waitFor("Type")
        click("Type")
        waitFor("Green")
        click("Green")
        // Green is stored as the only annotation type filter.
        until { io { settings.observeSettings().first().annotationTypes } == listOf(AnnotationTypeFilter.GREEN) }
        iconButtons().first().performClick()
        waitFor("Flaschendruck prüfen")
        until { !shown("Pressluftatmer versorgen") }
    }

    @Test
    fun overviewShowsOnlyTheChangedPagesAndAllAgain() {
        // Only the two pages' thumbnails are cached.
        thumbnails(2101, 2102)
        openContent(tab = 1)
        // the sample's older edition 20, downloaded: the second edition changed its second page
        @Suppress("OPT_IN_USAGE")
        io { bound<DownloadRepository>("downloadRepositoryProvider").downloadPages(GlobalScope, 2, 20) }
        // Both page tiles show before the toggle is used.
        waitFor("1")
        waitFor("2")
        // the top bar's actions: back, the all / changed pages toggle
        until { row("Overview").size == 2 }
        row("Overview").last().performClick()
        // With only changed pages shown, page 1's tile goes and page 2 stays.
        until { rule.onAllNodes(hasText("1")).fetchSemanticsNodes().isEmpty() }
        waitFor("2")
        // A second press shows all pages again.
        row("Overview").last().performClick()
        waitFor("1")
    }
}
