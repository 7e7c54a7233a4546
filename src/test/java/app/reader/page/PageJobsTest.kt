package app.reader.page

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelStore
import app.annotation.Annotation2
import app.annotation.PageWord
import app.annotation.ReaderState
import app.annotations.domain.DocumentStore
import de.peltetro.lookup.ui.reader.ReaderJobsTest
import de.peltetro.lookup.ui.reader.ReaderViewModel
import app.reader2.EditMode
import reader.draw.Anchor
import reader.draw.PageAnchor
import reader.draw.boundsOf
import reader.draw.convertedBounds
import androidx.compose.ui.test.swipe
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Annotating the first page of the sample in the running reader, opened from the library; each result checked in the store. */
@Config(qualifiers = "w800dp-h1400dp-mdpi")
abstract class PageJobsTest : ReaderJobsTest() {
    protected val store get() = bound<DocumentStore>("documentStoreProvider")
    protected fun highlights() = runBlocking { store.observePageMetas(11, 0).first() }
    protected fun attachmentsOf(uuid: String) = runBlocking { store.observeAnnotationsOf(uuid).first() }

    /** The view models the navigation graph keeps in its routes' stores, held by the activity. */
    private fun routeModels(): List<Any> {
        lateinit var found: List<Any>
        scenario.onActivity { activity ->
            val nav = activity.viewModelStore.keys().mapNotNull { activity.viewModelStore[it] }
                .first { it.javaClass.name == "androidx.navigation.NavControllerViewModel" }
            @Suppress("UNCHECKED_CAST")
            val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<String, ViewModelStore>
            found = stores.values.flatMap { store -> store.keys().mapNotNull { store[it] } }
        }
        return found
    }

    /** The first page's view model, as the reader's pager holds it. */
    protected val page: PdfViewModel by lazy { routeModels().filterIsInstance<PdfViewModel>().first { it.pageIndex == 0 } }
    protected val reader: ReaderViewModel by lazy { routeModels().filterIsInstance<ReaderViewModel>().single() }

    /** Opens the sample and waits until its first page shows its words. */
    protected fun openPage() {
        openReader()
        waitFor("1 / 3")
        until { runCatching { page }.isSuccess }
        until { page.getUiState() is PageUiState.Content && page.layout.state.position.viewWidth > 0 }
    }

    /** The [n]th word that the page shows on screen, with its bounds in the page view. */
    protected fun word(n: Int = 0): Pair<PageWord, android.graphics.RectF> =
        (page.getUiState() as PageUiState.Content).data.words
            .map { it to page.layout.transform.toRect(it.boxList.first()) }
            .filter { (_, r) -> r.left > 0 && r.right < 780 && r.top > 200 && r.bottom < 1200 }[n]

    /** Where the page's view stands in the window (under the reader's top bar). */
    protected fun pageOrigin(): IntArray {
        val at = IntArray(2)
        scenario.onActivity { a ->
            fun find(v: android.view.View): android.view.View? = if (v is com.github.barteksc.pdfviewer.f_2) v
                else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(a.window.decorView)!!.getLocationInWindow(at)
        }
        return at
    }

    /** A finger touches the word's middle, rests there for [hold] ms and lifts, as the window hands it to the page. */
    private fun touch(word: Pair<PageWord, android.graphics.RectF>, hold: Long) {
        val origin = pageOrigin()
        touch(origin[0] + word.second.centerX(), origin[1] + word.second.centerY(), hold)
    }

    /** A finger touches the window at [x], [y], rests there for [hold] ms and lifts. */
    protected fun touch(x: Float, y: Float, hold: Long) {
        // a touch apart from the one before (not the second tap of a double tap)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val down = SystemClock.uptimeMillis()
        scenario.onActivity { it.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0)) }
        ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS)
        scenario.onActivity { it.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0)) }
    }

    /** A long press on the word selects it and shows the selection menu. */
    protected fun longPress(word: Pair<PageWord, android.graphics.RectF>) {
        touch(word, 1000)
        until { page.wordSelector.state.selectedWords == listOf(word.first) }
        waitFor("Copy")
    }

    protected fun tap(word: Pair<PageWord, android.graphics.RectF>) = touch(word, 50)

    /** Taps the highlighted word until its selection menu shows (a tap on a selection left open first closes it). */
    protected fun selectByTap(word: Pair<PageWord, android.graphics.RectF>) {
        tap(word)
        until { page.wordSelector.state.selectedWords.isEmpty() || rule.onAllNodes(hasText("Copy")).fetchSemanticsNodes().isNotEmpty() }
        if (page.wordSelector.state.selectedWords.isEmpty()) tap(word)
        waitFor("Copy")
    }

    /** The selection menu's buttons in the order it shows them (its icons have no label). */
    protected fun menuButton(index: Int): SemanticsNodeInteraction =
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[index]

    protected fun typeInDialog(text: String) {
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput(text)
    }

    /** The picker the page started hands [file] back, as Android delivers another app's result. */
    protected fun picked(file: java.io.File) {
        val started = mutableListOf<Intent>()
        until {
            scenario.onActivity { generateSequence { shadowOf(it).nextStartedActivityForResult }.forEach { r -> started += r.intent } }
            started.any { it.action == Intent.ACTION_GET_CONTENT }
        }
        scenario.onActivity {
            shadowOf(it).receiveResult(started.first { i -> i.action == Intent.ACTION_GET_CONTENT }, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    protected val dialogButtons get() = rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))
}

@RunWith(RobolectricTestRunner::class)
class PageSelectionJobsTest : PageJobsTest() {
    @Test
    fun selectedWordIsHighlightedRecolouredCopiedSharedSearchedAndDeleted() {
        openPage()
        val word = word(1)
        longPress(word)
        // the selection's left carriage follows a drag to its end and lets go there
        val root = rule.onAllNodes(isRoot()).onFirst().fetchSemanticsNode().positionInWindow
        val carriage = Offset(pageOrigin()[0] + word.second.left - root.x, pageOrigin()[1] + word.second.centerY() - root.y)
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { down(carriage); repeat(3) { moveBy(Offset(-20f, 0f)) } }
        until { (page.wordSelector.state.leftCarriageOffset?.x ?: 0f) < word.second.left - 40f }
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { up() }
        until { page.wordSelector.state.leftCarriageOffset == null }
        // colours: back, yellow, pink, green, blue, underline, strike
        menuButton(0).performClick()
        until { rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).fetchSemanticsNodes().size == 7 }
        menuButton(2).performClick()
        until { highlights().singleOrNull()?.type == ReaderState.Content.Partial }
        // a reader who isn't logged in is told once that annotations stay on this device
        waitFor("Close")
        click("Close")
        val created = highlights().single()
        val index = (page.getUiState() as PageUiState.Content).data.words.indexOf(word.first)
        assertEquals(listOf(index, index), listOf(created.place.wordStartIndex, created.place.wordEndIndex))
        // the new highlight is the selected one: another colour changes it
        menuButton(5).performClick()
        until { highlights().singleOrNull()?.type == ReaderState.Idle }
        menuButton(0).performClick()
        waitFor("Copy")
        click("Copy")
        val clip = (page.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(word.first.word, clip.getItemAt(0).text.toString())

        // a long press on the highlighted word selects it anew; a second highlight there is refused
        until { rule.onAllNodes(isPopup()).fetchSemanticsNodes().isEmpty() }
        longPress(word)
        menuButton(0).performClick()
        until { rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).fetchSemanticsNodes().size == 7 }
        menuButton(1).performClick()
        until { ShadowToast.getTextOfLatestToast() == "The annotation position could not be found." }
        assertEquals(1, highlights().size)
        menuButton(0).performClick()
        waitFor("Copy")
        click("Copy")

        // a tap on the highlight selects it: share, then delete
        until { rule.onAllNodes(isPopup()).fetchSemanticsNodes().isEmpty() }
        tap(word)
        waitFor("Share")
        click("Share")
        val started = mutableListOf<Intent>()
        fun sent(intent: Intent) = (intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent).getStringExtra(Intent.EXTRA_TEXT)
        until {
            scenario.onActivity { generateSequence { shadowOf(it).nextStartedActivity }.forEach(started::add) }
            started.any { sent(it)?.contains(word.first.word) == true }
        }
        // the text counts pages as the reader does: the first page is page 1
        assertTrue(started.mapNotNull(::sent).any { "page 1:\n${word.first.word}" in it })
        until { rule.onAllNodes(isPopup()).fetchSemanticsNodes().isEmpty() }
        tap(word)
        waitFor("Delete")
        click("Delete")
        until { highlights().isEmpty() }

        // search for the selected text
        longPress(word)
        click("Search")
        until { rule.onAllNodes(hasSetTextAction() and hasText(word.first.word, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }
}

@RunWith(RobolectricTestRunner::class)
class PageAttachmentJobsTest : PageJobsTest() {
    @Test
    fun noteLinkPdfImageAudioAndFolderAreAddedToTheSelection() {
        openPage()
        val word = word(0)
        longPress(word)
        menuButton(0).performClick()
        until { rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).fetchSemanticsNodes().size == 7 }
        menuButton(1).performClick()
        until { highlights().size == 1 }
        val uuid = highlights().single().uuid
        waitFor("Close")
        click("Close")
        menuButton(0).performClick()
        waitFor("Attach note")
        click("Attach note")
        typeInDialog("Merken")
        dialogButtons.onFirst().performClick()
        until { attachmentsOf(uuid).filterIsInstance<Annotation2.TextAnnotation>().map { it.text } == listOf("Merken") }

        // attach file: back, image, audio, web link, PDF
        fun attach(index: Int) {
            until { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
            selectByTap(word)
            click("Attach file")
            until { rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).fetchSemanticsNodes().size == 5 }
            menuButton(index).performClick()
        }
        attach(3)
        typeInDialog("https://example.org/")
        dialogButtons.onFirst().performClick()
        until { attachmentsOf(uuid).filterIsInstance<Annotation2.LinkAnnotation>().map { it.uri.toString() } == listOf("https://example.org/") }

        // the picker is another app: the test hands its result back as Android does
        attach(4)
        val pdf = java.io.File(page.context.cacheDir, "Plan.pdf").apply { writeBytes("%PDF-1.4".toByteArray()) }
        picked(pdf)
        until { attachmentsOf(uuid).filterIsInstance<Annotation2.TitleAnnotation>().any { it.title == "Plan.pdf" } }

        // an image from the gallery, through the reader's image sheet
        attach(1)
        waitFor("Gallery")
        click("Gallery")
        val png = java.io.File(page.context.cacheDir, "photo.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        picked(png)
        until { attachmentsOf(uuid).any { it is Annotation2.ImageAnnotation } }

        // a recording: the microphone is a device, the test puts down what it recorded
        attach(2)
        waitFor("Start recording")
        click("Start recording")
        waitFor("Stop and save")
        java.io.File(page.context.cacheDir, "audio.mp3").writeBytes(ByteArray(64) { it.toByte() })
        click("Stop and save")
        until { attachmentsOf(uuid).any { it is Annotation2.AudioAnnotation } }

        // a new folder from the folder picker, then chosen there
        until { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        selectByTap(word)
        click("Add to folder")
        until { dialogButtons.fetchSemanticsNodes().isNotEmpty() }
        dialogButtons.onFirst().performClick()
        typeInDialog("Einsatz")
        click("OK")
        waitFor("Einsatz")
        click("Einsatz")
        // the picker's bar: new folder, done; then its list
        dialogButtons[1].performClick()
        val folder = runBlocking { store.observeDocuments().first() }.first { it.title == "Einsatz" }
        until { folder.uuid in highlights().single().folderNames }
    }
}

@RunWith(RobolectricTestRunner::class)
class PageDrawingJobsTest : PageJobsTest() {
    private fun graphics() = runBlocking { store.observePageAnnotations(11, 0).first() }

    /** Sets the mode the drawing tools' bar sets (DrawingToolsJobsTest drives the bar itself). */
    private fun tool(mode: EditMode) = scenario.onActivity { reader.annotationController.mode = mode }

    private fun drag(from: Offset, to: Offset) =
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { this.swipe(from, to, 400) }

    /** Brushes a stroke from [from] to [to] and leaves the brush, which stores it as the [count]th drawing. */
    private fun stroke(from: Offset, to: Offset, count: Int) {
        tool(EditMode.BrushMode())
        drag(from, to)
        until { !page.shapeController.getState().pathEmpty }
        tool(EditMode.ActiveMode)
        until { graphics().size == count }
    }

    @Test
    fun strokeIsDrawnStoredAndErased() {
        openPage()
        stroke(Offset(300f, 500f), Offset(500f, 500f), 1)
        assertTrue(graphics().single() is Annotation2.GaDrawingAnnotation)

        // the eraser crosses the stroke; leaving it deletes what it touched
        tool(EditMode.PendingMode)
        drag(Offset(400f, 440f), Offset(400f, 560f))
        until { page.highlightCache.state.annotationsToDelete.size == 1 }
        tool(EditMode.ActiveMode)
        until { graphics().isEmpty() }
    }

    @Test
    fun slowStrokeKeepsItsBend() {
        openPage()
        tool(EditMode.BrushMode())
        // a V drawn slowly: each move is under the 4 px step that emits a segment
        rule.onAllNodes(isRoot()).onFirst().performTouchInput {
            swipe({ t -> Offset(300f + t / 15f, 600f - kotlin.math.abs(t / 15f - 100f)) }, 3000)
        }
        until { !page.shapeController.getState().pathEmpty }
        tool(EditMode.ActiveMode)
        until { graphics().size == 1 }
        val bounds = boundsOf(graphics().single() as Annotation2.GaDrawingAnnotation)
        assertTrue(bounds.height() > bounds.width() / 4)
    }

    private fun matrix() = (graphics().single() as Annotation2.GaDrawingAnnotation).gaMatrix

    @Test
    fun drawingIsSelectedScaledAndMovedThenLassoedAndMoved() {
        openPage()
        stroke(Offset(300f, 450f), Offset(500f, 550f), 1)
        val drawn = matrix()

        // a tap on the drawing selects it; its frame's lower right handle scales it
        touch(400f, 500f, 50)
        until { page.noteController.state.selectedGA != null }
        val drawing = graphics().single() as Annotation2.GaDrawingAnnotation
        val frame = convertedBounds(drawing, PageAnchor(page.layout.state.position, Anchor.TOP_LEFT))
        val root = rule.onAllNodes(isRoot()).onFirst().fetchSemanticsNode().positionInWindow
        val corner = Offset(pageOrigin()[0] + frame.right - root.x, pageOrigin()[1] + frame.bottom - root.y)
        drag(corner, corner + Offset(60f, 40f))
        until { boundsOf(graphics().single() as Annotation2.GaDrawingAnnotation).width() > boundsOf(drawing).width() }

        // its middle drags it along
        drag(Offset(400f, 500f), Offset(450f, 530f))
        until { matrix().translateX != drawn.translateX }

        // a second stroke; the lasso encloses both and moves them together
        stroke(Offset(300f, 700f), Offset(450f, 750f), 2)
        val before = graphics().map { (it as Annotation2.GaDrawingAnnotation).gaMatrix }
        tool(EditMode.SelectingMode)
        drag(Offset(150f, 300f), Offset(700f, 850f))
        until { page.bookmarkController.state.selectedGAList.size == 2 }
        drag(Offset(420f, 600f), Offset(450f, 630f))
        until { graphics().map { (it as Annotation2.GaDrawingAnnotation).gaMatrix }.zip(before).all { (now, was) -> now.translateX != was.translateX } }
    }
}
