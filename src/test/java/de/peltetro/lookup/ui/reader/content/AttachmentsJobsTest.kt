/*
 * Drives the attachments screen of one annotation under Robolectric. Each test downloads sample
 * version 2/21 and places an annotation through the DocumentStore. It then taps into the
 * annotation's attachments to add, open and delete notes, web links, pictures, PDF files and
 * recordings. Every UI step is checked against the store by polling attachments() until the
 * expected list appears, so the tests wait on the database rather than on fixed delays.
 * openAttachments must run first in every test because it sets annotation and nav. close runs
 * after every test to tear the app down.
 */
package de.peltetro.lookup.ui.reader.content

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import annotations.converters.StoragePaths
import app.annotation.Annotation2
import app.annotation.PlacedAnnotation
import app.annotation.ReaderState
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.ui.main.library.AppDriver
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** An annotation's attachments, opened from the annotations tab of the sample version 2/21. */
@RunWith(RobolectricTestRunner::class)
class AttachmentsJobsTest {
    /**
     * An empty rule: the activity comes from app.start through AppDriver, so the rule only finds
     * and drives nodes.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)
    /**
     * Set in openAttachments; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var nav: NavHostController
    /**
     * The annotation built in openAttachments; its uuid keys every attachments() lookup.
     */
    private lateinit var annotation: PlacedAnnotation
    /**
     * Lazy, so the documentStoreProvider binding is first read when a test uses it, which in every
     * test is after openAttachments has started the app.
     */
    private val store by lazy { app.bound<DocumentStore>("documentStoreProvider") }

    /**
     * Runs after every test, passed or failed, so each test starts from a fresh app.
     */
    @After
    fun close() {
        app.close()
        // FileProvider keeps the roots it read in a static map; the next test's app has new directories
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Takes one snapshot of the annotation's attachments: first() takes the flow's current
     * emission and runBlocking holds the test thread until it arrives, so callers poll it inside
     * app.until to see later writes.
     */
    private fun attachments() = runBlocking { store.observeAnnotationsOf(annotation.uuid).first() }

    /** Downloads the sample, puts an annotation in the personal folder and opens its attachments from the annotations tab. */
    private fun openAttachments() {
        app.start()
        // Downloading with GlobalScope needs the opt-in this suppresses; runBlocking waits for
        // downloadPages to return before the reader is opened.
        @Suppress("OPT_IN_USAGE")
        runBlocking { app.bound<DownloadRepository>("downloadRepositoryProvider").downloadPages(GlobalScope, 2, 21) }
        // The nav controller is taken from the running scenario, so the test can navigate and
        // later read currentDestination.
        nav = StartHarness.graph(app.scenario, rule)
        // Goes straight to the reader content route of 2/21 on tab index 3, the annotations tab,
        // inside onActivity so navigation runs on the main thread.
        app.scenario.onActivity { nav.navigate(MainTab.readerContent(2, 21, tabIndex = 3)) }
        // Built after the tab is open, so the list must pick the annotation up from the store's
        // flow.
        annotation = runBlocking { store.buildDocumentMeta(21, 0, 0, 0, 2, ReaderState.Content.Stale, "Pressluftatmer versorgen") }
        app.waitFor("Pressluftatmer versorgen")
        // the row's first button, beside its page label
        rule.onAllNodes(hasClickAction() and hasParent(hasText("Page 1"))).onFirst().performClick()
        // The attachments screen is up once its title shows, and every helper below assumes it.
        app.waitFor("Attachments")
    }

    /** The add button of a section (notes, pictures, sounds, web links, PDF files, in this order). */
    private fun add(section: Int) = rule.onAllNodes(hasContentDescription("Pdf hinzufügen"))[section].performScrollTo().performClick()

    /** Types into the open text popup and confirms it with its check button. */
    private fun enter(text: String) {
        // The popup's text field composes after the click that opened it, so this waits for it.
        app.until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The text goes in at the field's cursor; the note test relies on this appending to an
        // existing note's text.
        rule.onNode(hasSetTextAction()).performTextInput(text)
        // The first clickable inside the dialog is taken as its check button.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()
        // Returns only once the dialog has closed, so the next step never meets a dialog still on
        // screen.
        app.until { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    }

    /** The screen is one scrolling column (the attached files' cards are rows of their own in it): what is below the fold is scrolled to first. */
    private fun scrollTo(node: SemanticsMatcher) = rule.onNode(hasScrollAction() and hasAnyDescendant(hasText("Annotation"))).performScrollToNode(node)
    /**
     * Scrolls first so the node is on screen before it is clicked; the first match is used when
     * the text appears more than once.
     */
    private fun click(text: String) {
        scrollTo(hasText(text))
        rule.onAllNodes(hasText(text)).onFirst().performClick()
    }

    /**
     * StartHarness.reveal uncovers the row's hidden control, which is then found as the first
     * clickable whose parent has a sibling carrying the row's text.
     */
    private fun deleteRow(text: String) {
        scrollTo(hasText(text))
        StartHarness.reveal(rule, text)
        rule.onAllNodes(hasClickAction() and hasParent(hasAnySibling(hasText(text)))).onFirst().performClick()
    }

    @Test
    fun notesAndWebLinksAreAddedOpenedAndDeleted() {
        openAttachments()
        add(0)
        enter("Maske prüfen")
        // Checks the store, not only the screen, that the note was saved with exactly this text.
        app.until { attachments().any { it is Annotation2.TextAnnotation && it.text == "Maske prüfen" } }
        app.waitFor("Maske prüfen")
        // a tapped note opens in its popup, to be changed
        click("Maske prüfen")
        // Appended to the note's existing text, so the stored text must become "Maske prüfen und
        // Flasche".
        enter(" und Flasche")
        app.until { attachments().any { it is Annotation2.TextAnnotation && it.text == "Maske prüfen und Flasche" } }

        // Section 3 is the web links; the link is typed without a scheme.
        add(3)
        enter("example.org/atemschutz")
        app.waitFor("example.org/atemschutz")
        click("example.org/atemschutz")
        // Started activities are drained in order until the first VIEW intent, skipping others
        // queued before it; first throws if the queue runs out with none.
        val opened = generateSequence { shadowOf(app.app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/atemschutz", opened.dataString)

        deleteRow("Maske prüfen und Flasche")
        deleteRow("example.org/atemschutz")
        // An empty list proves that both row deletes reached the store.
        app.until { attachments().isEmpty() }
    }

    /** Hands the picker the app started the chosen file back, as Android does. */
    private fun pick(file: java.io.File) = app.scenario.onActivity { activity ->
        val shadow = shadowOf(activity)
        val request = generateSequence { shadow.nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Files are made in the app's cache directory, and write fills them before they are handed
     * back.
     */
    private fun file(name: String, write: (java.io.File) -> Unit) = java.io.File(app.app.cacheDir, name).also(write)

    /** An attachment's card is the one node that answers a long press; the press opens its delete menu. */
    private fun deleteCard() {
        // onNode fails if several nodes match, so every call is made while only one attachment
        // exists.
        scrollTo(hasLongClickAction)
        rule.onNode(hasLongClickAction).performTouchInput { longClick() }
        app.waitFor("Delete")
        app.clickText("Delete")
        app.until { attachments().isEmpty() }
    }
    /**
     * Matches nodes that define a long-click action; it is initialised with the instance, before
     * any test method uses it.
     */
    private val hasLongClickAction = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)

    @Test
    fun imagesPdfsAndRecordingsAreAddedOpenedAndDeleted() {
        openAttachments()
        // a picture from the gallery, shown in the viewer sheet
        add(1)
        // The picture source sheet is open once its close control is there.
        app.waitForDescription("Close sheet")
        app.clickText("Gallery")
        // An 8 by 8 bitmap compressed to PNG gives the import real image data to decode.
        pick(file("helmet.png") { f -> f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } })
        // singleOrNull keeps the wait going while there are more or fewer than one attachment.
        app.until { attachments().singleOrNull() is Annotation2.ImageAnnotation }
        app.until { rule.onAllNodes(hasContentDescription("Close sheet")).fetchSemanticsNodes().isEmpty() }
        scrollTo(hasLongClickAction)
        // A plain click on the card opens the picture viewer, which shows the close control again.
        rule.onNode(hasLongClickAction).performClick()
        app.waitForDescription("Close sheet")
        // The wait after going back keeps deleteCard from running against the still-open sheet.
        app.back()
        app.until { rule.onAllNodes(hasContentDescription("Close sheet")).fetchSemanticsNodes().isEmpty() }
        deleteCard()

        // a PDF file, opened in the PDF viewer
        add(4)
        // Only a PDF header and end marker are written; the steps below need the file's name and
        // route, not pages.
        pick(file("Einsatzplan.pdf") { it.writeText("%PDF-1.4\n%%EOF\n") })
        app.waitFor("Einsatzplan.pdf")
        // The stored attachment carries the picked file's name as its title.
        assertEquals("Einsatzplan.pdf", (attachments().single() as Annotation2.TitleAnnotation).title)
        click("Einsatzplan.pdf")
        // The PDF viewer is reached through navigation, checked by its route pattern with title
        // and uri arguments.
        app.until { nav.currentDestination?.route == "pdf?title={title},uri={uri}" }
        app.back()
        app.waitFor("Attachments")
        deleteCard()

        // a recording: the microphone's output lands in the file the recorder was given
        add(2)
        app.waitFor("Start recording")
        app.clickText("Start recording")
        app.waitFor("Stop and save")
        // 64 zero bytes are put in the cache file audio.mp3 before Stop and save, so saving finds
        // content in it.
        file("audio.mp3") { it.writeBytes(ByteArray(64)) }
        app.clickText("Stop and save")
        app.until { attachments().singleOrNull() is Annotation2.AudioAnnotation }
        // the device's decoder reads the stored recording as four seconds of sound
        val recording = Uri.fromFile(StoragePaths.getAttachmentFile(app.app, attachments().single()))
        // MediaInfo(4000, 0) registers a 4000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.app, recording), ShadowMediaPlayer.MediaInfo(4000, 0))
        scrollTo(hasLongClickAction)
        rule.onNode(hasLongClickAction).performClick()
        app.waitFor("Sound")
        // While playback runs, Play gives way to Stop, which the wait checks.
        app.clickText("Play")
        app.waitFor("Stop")
        deleteCard()
    }

    /** Runs the job with the exceptions that no one caught collected, and checks there were none. */
    private fun withoutCrash(job: () -> Unit) {
        // The previous handler is saved so that finally restores it for later tests, even when job
        // or the assertion throws.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        val uncaught = mutableListOf<Throwable>()
        // Exceptions that no code catches are collected into the list instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            job()
            // Idles the main looper so tasks posted by job run before the check and their
            // exceptions are collected.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun aPickedFileThatIsNoPictureAddsNoPicture() = withoutCrash {
        // With invalid image data disallowed, decoding the text file yields no bitmap, instead of
        // Robolectric inventing one.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        openAttachments()
        add(1)
        app.waitForDescription("Close sheet")
        app.clickText("Gallery")
        // The file has a .png name but text content.
        pick(file("helmet.png") { it.writeText("no picture") })
        app.until { rule.onAllNodes(hasContentDescription("Close sheet")).fetchSemanticsNodes().isEmpty() }
        // a note added after it is stored after the picture's import has ended
        add(0)
        enter("Maske prüfen")
        app.until { attachments().isNotEmpty() }
        // Every attachment is mapped to its note text, so a stored picture would appear as null
        // and fail the assertion.
        assertEquals(listOf("Maske prüfen"), attachments().map { (it as? Annotation2.TextAnnotation)?.text })
    }

    @Test
    fun theScreenStaysWhenItsAnnotationIsDeleted() = withoutCrash {
        openAttachments()
        // The annotation is removed from the store while its screen is open.
        runBlocking { store.deletePlacedAnnotation(annotation) }
        // Waits until the annotation's meta flow emits null, so the deletion is visible to
        // observers.
        app.until { runBlocking { store.observeDocumentMeta(21, annotation.uuid).first() } == null }
        // The title still showing proves the screen neither closed nor crashed.
        app.waitFor("Attachments")
    }
}
