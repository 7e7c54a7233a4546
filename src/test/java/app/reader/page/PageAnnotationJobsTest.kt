package app.reader.page

import app.annotation.Annotation2
import app.annotation.PathSegment
import de.peltetro.lookup.ui.reader.DocumentLoadState
import de.peltetro.lookup.ui.reader.ReaderKit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Scaling a selected drawing through sample version 11's PdfViewModel over the real repositories
 * against the stand-in server, checked in the annotation store. Drawing, erasing, moving and
 * lassoing, and the selection jobs with the overlap rule, run in the running reader (PageJobsTest),
 * and so do the drawing tools' bar's jobs (DrawingToolsJobsTest).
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
