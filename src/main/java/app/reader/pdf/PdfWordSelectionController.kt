/*
 * Keeps the words selected on a PDF page, together with carriage visibility and offsets, and draws
 * them as an overlay. hitTestWord picks the word nearest a tap from the page's word boxes and
 * passes it to setWords. setAnchor and setFocus store the left and right carriage offsets.
 */
package app.reader.pdf

import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import app.annotation.PageWord
import app.pdf.overlay.WordSelectionOverlay
import reader.draw.PageAnchor
import app.reader.page.PageUiState as PageContent
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2
import de.peltetro.lookup.ui.util.dpToPx

class PdfWordSelectionController(private val viewModel: PdfViewModel) {
    private var wordState by mutableStateOf(SelectionState())
    val state get() = wordState

    private fun setState(state: SelectionState) {
        wordState = state
    }

    fun createOverlay(view: f_2, paint: Paint): c_2 {
        return c_2 { canvas: Canvas ->
            val overlay = WordSelectionOverlay(
                view,
                viewModel.layout.pageSize,
                state.selectedWords,
                true,
                state.showCarriages,
                state.leftCarriageOffset,
                state.rightCarriageOffset,
                paint
            )
            overlay.draw(canvas)
        }
    }

    /**
     * Returns false without touching state when nothing is selected; otherwise the whole state
     * goes back to defaults, carriages and offsets included.
     */
    fun clearWords(): Boolean {
        return if (state.selectedWords.isEmpty()) {
            false
        } else {
            setState(SelectionState())
            true
        }
    }

    fun hitTestWord(x: Float, y: Float): Boolean {
        val content = viewModel.pageContent
        if (content !is PageContent.Content) return false
        val positionizer: PageAnchor = viewModel.layout.transform
        val touchTolerance = 8f.dpToPx()

        // Starting at the 8 dp tolerance means a box farther away than that is never chosen.
        var minDistance = touchTolerance
        var closestWord: PageWord? = null

        content.page.words.forEach { word ->
            word.boxList.forEach { box ->
                val rect = positionizer.toRect(box)
                // Signed gap to the box: positive outside, negative inside. A tap at the centre of
                // a 40 by 10 box gives -5, so hits inside a box beat near misses. Among
                // overlapping boxes, the one whose closest edge is farthest away wins, and the
                // strict less-than keeps the first box on ties.
                val distance = maxOf(
                    rect.left - x,
                    x - rect.right,
                    rect.top - y,
                    y - rect.bottom
                )
                if (distance < minDistance) {
                    minDistance = distance
                    closestWord = word
                }
            }
        }
        return if (closestWord == null) {
            false
        } else {
            // The !! is needed because closestWord is a local var written inside a lambda, so it
            // cannot be smart-cast.
            setWords(listOf(closestWord!!))
            true
        }
    }

    /**
     * A null showCarriages keeps the current carriage setting.
     */
    fun setWords(words: List<PageWord>, showCarriages: Boolean? = null) {
        setState(
            state.copy(
                selectedWords = words,
                showCarriages = showCarriages ?: state.showCarriages
            )
        )
    }

    /**
     * Only turns carriages on; selectedWords is left as it is.
     */
    fun selectAll() {
        setState(state.copy(showCarriages = true))
    }

    fun setAnchor(offset: Offset?) {
        setState(state.copy(leftCarriageOffset = offset))
    }

    fun setFocus(offset: Offset?) {
        setState(state.copy(rightCarriageOffset = offset))
    }
}
