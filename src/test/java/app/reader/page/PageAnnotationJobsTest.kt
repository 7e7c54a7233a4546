package app.reader.page

import android.graphics.PointF
import android.net.Uri
import app.annotation.Annotation2
import app.annotation.GaMatrix
import app.annotation.PathSegment
import app.annotation.ReaderState
import de.peltetro.lookup.ui.reader.DocumentLoadState
import de.peltetro.lookup.ui.reader.ReaderKit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.rememberNavController
import app.reader2.EditMode
import app.reader2.SearchResultsState
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Annotating a page of sample version 11 through its PdfViewModel over the real repositories
 * against the stand-in server; each job is checked in the annotation store.
 */
@RunWith(RobolectricTestRunner::class)
class PageAnnotationJobsTest {
    @get:Rule
    val compose = createComposeRule()
    private val kit = ReaderKit().apply { download(1, 11) }

    @After
    fun close() = kit.close()

    private val reader by lazy { kit.reader(1, 11) }

    private fun page(index: Int = 0): PdfViewModel {
        val loaded = kit.awaitMain { reader.documentLoadState as? DocumentLoadState.DocumentLoaded }
        return PdfViewModel(
            loaded.document, loaded.version, loaded.versionData, index, loaded.links[index].orEmpty(),
            loaded.versionData.pagesInfo, kit.downloads, kit.documents, kit.store, kit.settings, kit.selection,
            kit.account, kit.preferencesRepository, kit.statistics, kit.app,
        ).apply {
            kit.awaitMain { getUiState() as? PageUiState.Content }
            pageHistory.setPageSize(595f, 842f)
            pageHistory.setExtent(595f, 842f)
        }
    }

    /** Long-presses the page's [n]th word where the page shows it. */
    private fun PdfViewModel.longPressWord(n: Int) {
        val word = (getUiState() as PageUiState.Content).data.words[n]
        val rect = layout.transform.toRect(word.boxList.first())
        handleLongPress(rect.centerX(), rect.centerY())
        assertEquals(listOf(word), wordSelector.state.selectedWords)
    }

    private fun highlights() = runBlocking { kit.store.observePageMetas(11, 0).first() }

    /** Waits until the page has stored and selected the highlight it creates. */
    private fun PdfViewModel.awaitSelectedHighlight() = kit.awaitMain {
        highlighter.getState().selectedAnnotation?.takeIf { highlighter.getAnnotations().value.isNotEmpty() }
    }
    private fun graphics() = runBlocking { kit.store.observePageAnnotations(11, 0).first() }
    private fun <T> await(get: () -> T, done: (T) -> Boolean): T = kit.awaitMain { get().takeIf(done) }

    @Test
    fun selectedWordIsHighlightedRecolouredAndDeleted() {
        val page = page()
        page.longPressWord(1)
        page.highlighter.setAnnotationType(ReaderState.Content.Partial)
        page.awaitSelectedHighlight()
        val created = await(::highlights) { it.size == 1 }.single()
        assertEquals(ReaderState.Content.Partial, created.type)
        assertEquals(listOf(1, 1), listOf(created.place.wordStartIndex, created.place.wordEndIndex))

        // The new highlight is the selected one: another colour changes it, not a second one
        page.highlighter.setAnnotationType(ReaderState.Idle)
        await(::highlights) { it.singleOrNull()?.type == ReaderState.Idle }
        page.highlighter.deleteAnnotation()
        await(::highlights) { it.isEmpty() }
        // Deselecting the deleted highlight clears the selection
        assertTrue(page.hasActiveSelection())
        assertEquals(null, page.highlighter.getState().selectedAnnotation)
    }

    @Test
    fun noteAndLinkAreAttachedToTheSelection() {
        val page = page()
        page.longPressWord(0)
        page.highlighter.setAnnotationText()
        kit.awaitMain { page.highlighter.getState().addNoteAnnotation }
        page.highlighter.addNote("Merken")
        page.highlighter.setAnnotationUri()
        kit.awaitMain { page.highlighter.getState().addLinkAnnotation }
        page.highlighter.addLink(Uri.parse("https://example.org/"))
        val uuid = await(::highlights) { it.size == 1 }.single().uuid
        val attached = await({ runBlocking { kit.store.observeAnnotationsOf(uuid).first() } }) { it.size == 2 }
        assertEquals(listOf("Merken"), attached.filterIsInstance<Annotation2.TextAnnotation>().map { it.text })
        assertEquals("https://example.org/", attached.filterIsInstance<Annotation2.LinkAnnotation>().single().uri.toString())
    }

    /** Selects a word, asks for an attachment with [ask] and waits for the pending target [of] names. */
    private fun PdfViewModel.pending(ask: PdfViewModel.() -> Unit, of: (app.reader.pdf.AnnotationsState) -> app.annotation.PlacedAnnotation?) =
        also { it.longPressWord(0) }.apply(ask).let { page -> kit.awaitMain { of(page.highlighter.getState()) } }

    /** A picked or recorded file as the picker hands it back. */
    private fun picked(name: String, bytes: ByteArray = ByteArray(64) { it.toByte() }) =
        Uri.fromFile(java.io.File(kit.app.cacheDir, name).apply { writeBytes(bytes) })

    private fun attachmentsOf(uuid: String, done: (List<Annotation2>) -> Boolean) =
        await({ runBlocking { kit.store.observeAnnotationsOf(uuid).first() } }, done)

    @Test
    fun imageFromGalleryOrCameraIsAttachedToTheSelection() {
        val page = page()
        val target = page.pending({ highlighter.setAnnotationNote() }) { it.addImageAnnotation }
        val png = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // pdfPage hands the target's uuid to the reader, whose image sheet attaches the picked image
        reader.addImageAttachment(target.uuid, picked("photo.png", png))
        attachmentsOf(target.uuid) { list -> list.any { it is Annotation2.ImageAnnotation } }
    }

    @Test
    fun recordedAudioIsAttachedToTheSelection() {
        val page = page()
        val target = page.pending({ highlighter.setAnnotationAction() }) { it.addAudioAnnotation }
        page.highlighter.saveAudio(picked("voice.m4a"))
        attachmentsOf(target.uuid) { list -> list.any { it is Annotation2.AudioAnnotation } }
        kit.awaitMain { page.highlighter.getState().addAudioAnnotation == null }
    }

    @Test
    fun pickedPdfIsAttachedToTheSelection() {
        val page = page()
        val target = page.pending({ highlighter.setAnnotationColor() }) { it.addPdfAnnotation }
        page.highlighter.addPdf(picked("Plan.pdf", "%PDF-1.4".toByteArray()))
        val pdf = attachmentsOf(target.uuid) { it.isNotEmpty() }.single() as Annotation2.TitleAnnotation
        assertEquals("Plan.pdf", pdf.title)
    }

    @Test
    fun selectionIsAddedToANewFolder() {
        val page = page()
        val target = page.pending({ highlighter.setAnnotationFolder() }) { it.addToFolderAnnotation }
        page.highlighter.addAnnotationFolder("Einsatz")
        val folder = await({ runBlocking { kit.store.observeDocuments().first() } }) { list -> list.any { it.title == "Einsatz" } }
            .first { it.title == "Einsatz" }
        page.highlighter.setupAnnotationFolders(target, listOf(folder.uuid))
        await(::highlights) { folder.uuid in it.single().folderNames }
    }

    @Test
    fun selectedTextIsShared() {
        val page = page()
        page.longPressWord(1)
        val word = page.wordSelector.state.selectedWords.single().word
        page.highlighter.shareAnnotation()
        val shared = org.robolectric.Shadows.shadowOf(kit.app).nextStartedActivity
        val text = (shared.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT) ?: shared)
            .getStringExtra(android.content.Intent.EXTRA_TEXT)
        assertTrue(text, text!!.contains(word))
    }

    @Test
    fun overlappingHighlightIsRefused() {
        val page = page()
        page.longPressWord(2)
        page.highlighter.setAnnotationType(ReaderState.Content.Full)
        page.awaitSelectedHighlight()
        page.hasActiveSelection()
        page.longPressWord(2)
        page.highlighter.setAnnotationType(ReaderState.Content.Cached)
        kit.awaitMain { page.highlighter.getState().overlappingError.takeIf { it } }
        assertEquals(1, highlights().size)
    }

    @Test
    fun drawingIsStoredMovedErasedAndAllDrawingsOfThePageDeleted() {
        val page = page()
        with(page.shapeController) {
            addOperation(PathSegment.MoveTo(100f, 100f), false)
            addOperation(PathSegment.LineTo(200f, 100f), false)
            addOperation(PathSegment.LineTo(200f, 200f), false)
            saveAndClear()
        }
        val drawing = await(::graphics) { it.size == 1 }.single() as Annotation2.GaDrawingAnnotation
        assertEquals(3, drawing.path.operationsList.size)

        // Select and move it
        page.noteController.select(drawing)
        page.noteController.transform(drawing.gaMatrix.copy(translateX = drawing.gaMatrix.translateX + 50f))
        page.noteController.applyAndSave()
        await(::graphics) { (it.single() as Annotation2.GaDrawingAnnotation).gaMatrix.translateX == drawing.gaMatrix.translateX + 50f }

        // Erasing every segment of the stroke deletes it
        kit.awaitMain { page.inkController.drawings.value.singleOrNull()?.takeIf { (it as Annotation2.GaDrawingAnnotation).gaMatrix.translateX != drawing.gaMatrix.translateX } }
        val moved = page.inkController.drawings.value.single() as Annotation2.GaDrawingAnnotation
        val anchor = page.layout.topLeftTransform
        page.highlightCache.erase(PointF(anchor.toViewX(moved.gaMatrix.transformX(0f)), anchor.toViewY(moved.gaMatrix.transformY(0f))))
        assertEquals(1, page.highlightCache.state.annotationsToDelete.size)
        page.highlightCache.applyEraser()
        await(::graphics) { it.isEmpty() }

        // A text box, then all drawings of the page deleted
        page.searchController.init()
        kit.awaitMain { page.searchController.getState().text }
        page.searchController.setText("Hinweis")
        page.searchController.saveAndClear()
        assertEquals("Hinweis", (await(::graphics) { it.size == 1 }.single() as Annotation2.GaTextAnnotation).text)
        page.deleteAllAnnotations()
        await(::graphics) { it.isEmpty() }
    }

    @Test
    fun lassoMovesTheDrawingsItEncloses() {
        val page = page()
        page.shapeController.addOperation(PathSegment.MoveTo(10f, 10f), false)
        page.shapeController.addOperation(PathSegment.LineTo(20f, 20f), false)
        page.shapeController.saveAndClear()
        await(::graphics) { it.size == 1 }
        kit.awaitMain { page.inkController.drawings.value.singleOrNull() }
        page.searchController.init()
        kit.awaitMain { page.searchController.getState().text }
        page.searchController.saveAndClear()
        await(::graphics) { it.size == 2 }
        kit.awaitMain { page.inkController.drawings.value.takeIf { it.size == 2 } }

        page.bookmarkController.selectInRect(android.graphics.RectF(-10000f, -10000f, 10000f, 10000f))
        assertEquals(2, page.bookmarkController.state.selectedGAList.size)
        page.bookmarkController.moveSelection(androidx.compose.ui.geometry.Offset(5f, 5f))
        page.bookmarkController.apply()
        val moved = await(::graphics) { list -> list.filterIsInstance<Annotation2.GaDrawingAnnotation>().any { it.gaMatrix != GaMatrix(translateX = 10f, translateY = 10f) } }
        assertEquals(2, moved.size)
    }

    @Test
    fun undoneLineIsNotStoredAndRedoneLineIs() {
        val page = page()
        val history = reader.undoRedoController
        fun line(x: Float) = with(page.shapeController) {
            addOperation(PathSegment.MoveTo(x, 10f), false)
            addOperation(PathSegment.LineTo(x, 90f), false)
            history.addState(getState()) // as pdfPage reports each line drawn
        }
        line(10f); line(50f)
        page.shapeController.updateState(history.undo()!!)
        page.shapeController.updateState(history.undo()!!)
        page.shapeController.updateState(history.redo()!!)
        page.shapeController.saveAndClear()
        val drawing = await(::graphics) { it.size == 1 }.single() as Annotation2.GaDrawingAnnotation
        assertEquals(2, drawing.path.operationsList.size)
    }

    @Test
    fun textBoxKeepsItsFontSizeColourBorderAndBackground() {
        val page = page()
        with(page.searchController) {
            init()
            kit.awaitMain { getState().text }
            setText("Hinweis")
            val steps = listOf<Pair<() -> Unit, (Annotation2.GaTextAnnotation) -> Boolean>>(
                { setFontSize(30) } to { it.fontSize == 30 },
                { setFontColor(0xFF0000FF.toInt()) } to { it.fontColor == 0xFF0000FF.toInt() },
                { setBorderThickness(3) } to { it.borderThickness == 3 },
                { setBorderColor(0xFF00FF00.toInt()) } to { it.borderColor == 0xFF00FF00.toInt() },
                { setBackgroundColor(0xFFFFFF00.toInt()) } to { it.backgroundColor == 0xFFFFFF00.toInt() },
            )
            steps.forEach { (set, done) -> set(); kit.awaitMain { getState().text?.takeIf(done) }.let {} }
            saveAndClear()
            val box = await(::graphics) { it.size == 1 }.single() as Annotation2.GaTextAnnotation
            assertTrue(box.toString(), steps.all { (_, done) -> done(box) })
        }
    }

    @Test
    fun selectedDrawingIsScaled() {
        val page = page()
        page.shapeController.addOperation(PathSegment.MoveTo(10f, 10f), false)
        page.shapeController.addOperation(PathSegment.LineTo(20f, 20f), false)
        page.shapeController.saveAndClear()
        val drawing = await(::graphics) { it.size == 1 }.single() as Annotation2.GaDrawingAnnotation
        page.noteController.select(drawing)
        page.noteController.transform(drawing.gaMatrix.copy(scaleX = 2f, scaleY = 2f))
        page.noteController.applyAndSave()
        await(::graphics) { (it.single() as Annotation2.GaDrawingAnnotation).gaMatrix.scaleX == 2f }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1400dp-mdpi")
    fun longPressedWordIsCopiedFromTheSelectionMenuOfThePage() {
        val page = page()
        compose.setContent {
            pdfPage(
                navController = rememberNavController(), viewModel = page, readerViewModel = reader,
                gaState = EditMode.IdleMode, searchResultsState = SearchResultsState(), isVisible = true,
                pageNumber = 0, isScrolling = false, onTap = {}, onScrollable = {}, onScrollInProgress = {},
                onTextSelectionInProgress = {}, onScrollToPage = {}, onAddImage = {},
                onDrawingIsEmptyStateChanged = {}, onDrawingLineAdded = {}, onMediaLibraryUriClicked = {},
            )
        }
        compose.waitForIdle()
        // The page view reports its size once loaded; a word is pressed where the page shows it on screen
        kit.awaitMain { page.layout.state.position.viewWidth.takeIf { it > 0 } }
        val (word, rect) = (page.getUiState() as PageUiState.Content).data.words
            .map { it to page.layout.transform.toRect(it.boxList.first()) }
            .firstOrNull { (_, r) -> r.left > 0 && r.right < 780 && r.top > 20 && r.bottom < 1300 }
            ?: error("no word on screen: ${page.layout.state.position}")
        // A finger rests on the word until the page view's long press fires, then lifts
        compose.onRoot().performTouchInput { down(Offset(rect.centerX(), rect.centerY())) }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        compose.onRoot().performTouchInput { up() }
        compose.waitForIdle()
        assertEquals(listOf(word), page.wordSelector.state.selectedWords)
        compose.onNodeWithText("Copy").performClick()
        val clip = (kit.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(word.word, clip.getItemAt(0).text.toString())
    }
}
