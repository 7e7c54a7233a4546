package app.reader.page

import android.graphics.PointF
import app.annotation.Annotation2
import app.annotation.PathSegment
import de.peltetro.lookup.ui.reader.DocumentLoadState
import de.peltetro.lookup.ui.reader.ReaderKit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The page's drawing tools through sample version 11's PdfViewModel over the
 * real repositories against the stand-in server, each checked in the annotation store. The tools'
 * bar is not in the build (README); drawing, erasing, moving and lassoing, and the selection jobs,
 * run in the running reader (PageJobsTest).
 */
@RunWith(RobolectricTestRunner::class)
class PageAnnotationJobsTest {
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

    private fun graphics() = runBlocking { kit.store.observePageAnnotations(11, 0).first() }
    private fun <T> await(get: () -> T, done: (T) -> Boolean): T = kit.awaitMain { get().takeIf(done) }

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
}
