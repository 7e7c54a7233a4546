/*
 * Keeps a multi-selection of GaDrawingAnnotation and GaTextAnnotation items for one page and lets
 * the user drag, save or delete them together. selectInRect fills selectedGAList and
 * transformedGAList from the ink controller's drawings. moveSelection rebuilds transformedGAList
 * by shifting each selected item by one clamped offset, and apply writes the transformed items to
 * the document store and makes them the new baseline. The overlay draws transformedGAList, so it
 * shows pending positions, while deleteSelected works on selectedGAList. State lives in Compose
 * state, and each change replaces the whole MultiselectionState.
 */
package app.reader.pdf

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.viewModelScope
import app.annotation.Annotation2
import app.annotation.Annotation2.GaDrawingAnnotation
import app.annotation.Annotation2.GaTextAnnotation
import app.annotation.Box
import app.pdf.overlay.PlainSelectionOverlay
import app.pdf.geometry.AnnotationBounds
import app.reader.pdf.MaxTransformValues as TransformBounds
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2
import kotlinx.coroutines.launch

class PDFPageGAMultiSelectionController(private val viewModel: PdfViewModel) {
    private var selectionState by mutableStateOf(MultiselectionState())
    val state get() = selectionState

    /**
     * Built from the layout on every access, so moveSelection and selectInRect always use the
     * layout's current top-left transform.
     */
    val transform
        get() = viewModel.layout.topLeftTransform

    private fun setState(state: MultiselectionState) {
        selectionState = state
    }

    fun createOverlay(view: f_2, paint: Paint): c_2 {
        return c_2 { canvas: Canvas ->
            state.transformedGAList.forEach { item ->
                var box = Box(0f, 0f, 0f, 0f)
                if (item is GaDrawingAnnotation) {
                    val bounds =
                        AnnotationBounds.drawingBounds(item).apply { inset(-7.5f, -7.5f) }
                    box = Box(
                        bounds.left,
                        bounds.top,
                        bounds.width(),
                        bounds.height()
                    )
                } else if (item is GaTextAnnotation) {
                    // Box here takes an origin and a size: a text box at minX 100 with dx 50 is
                    // framed from 85 with width 80, a 15 margin on each side.
                    box = Box(
                        item.box.minX - 15f,
                        item.box.minY - 15f,
                        item.box.dx + 30f,
                        item.box.dy + 30f,
                    )
                }
                val overlay =
                    PlainSelectionOverlay(view, viewModel.layout.pageSize, box, paint)
                overlay.draw(canvas)
            }
            // A second frame around the whole selection is drawn on top whenever getBounds returns
            // one.
            state.getBounds()?.let { bounds ->
                val overlay =
                    PlainSelectionOverlay(view, viewModel.layout.pageSize, bounds, paint)
                overlay.draw(canvas)
            }
        }
    }

    /**
     * Returns how far the rect may shift left, right, up and down before its margin-padded edge
     * leaves the page. With page width 600, rect left 100, right 300 and offset 7.5, the
     * horizontal values are 7.5 - 100 = -92.5 and 600 - 307.5 = 292.5, so the padded rect stays
     * within 0..600.
     */
    private fun computeInsets(rect: RectF, offset: Float): TransformBounds {
        val width = viewModel.layout.pageSize.width
        val height = viewModel.layout.pageSize.height
        return TransformBounds(
            offset - rect.left,
            width - (rect.right + offset),
            offset - rect.top,
            height - (rect.bottom + offset)
        )
    }

    /**
     * Uses the drawing's bounds with the same 7.5 margin as its overlay frame.
     */
    private fun textInsets(item: GaDrawingAnnotation): TransformBounds {
        return computeInsets(AnnotationBounds.drawingBounds(item), 7.5f)
    }

    /**
     * Converts the text box to a RectF and applies the 15 margin that its overlay frame uses.
     */
    private fun shapeInsets(item: GaTextAnnotation): TransformBounds {
        val rect = RectF(
            item.box.minX,
            item.box.minY,
            item.box.maxX,
            item.box.maxY,
        )
        return computeInsets(rect, 15f)
    }

    /**
     * Folds each selected item's limits together with intersect, starting from a default
     * TransformBounds, so moveSelection can clamp the whole selection with one set of limits;
     * items of other types contribute a default value.
     */
    private fun combinedInsets(): TransformBounds {
        var bounds = TransformBounds()
        state.selectedGAList.forEach { item ->
            bounds = bounds.intersect(
                when (item) {
                    is GaDrawingAnnotation -> textInsets(item)
                    is GaTextAnnotation -> shapeInsets(item)
                    else -> TransformBounds()
                }
            )
        }
        return bounds
    }

    /**
     * Saves each item in transformedGAList in viewModelScope. The saved list then becomes
     * selectedGAList and copies of it become the new transformedGAList, so later moves start from
     * the saved positions. Items of other types are saved but left out of the new
     * transformedGAList.
     */
    fun apply() {
        viewModel.viewModelScope.launch {
            val list = mutableListOf<Annotation2>()
            state.transformedGAList.forEach { item ->
                viewModel.documentStore.saveAnnotation(item)
                when (item) {
                    is GaDrawingAnnotation -> list.add(item.copy())
                    is GaTextAnnotation -> list.add(item.copy())
                    else -> {}
                }
            }
            setState(state.copy(selectedGAList = state.transformedGAList, transformedGAList = list))
        }
    }

    fun clearSelection() {
        setState(state.copy(selectedGAList = emptyList(), transformedGAList = emptyList()))
    }

    /**
     * Deletes selectedGAList, the positions as of the last selection or apply, not any unapplied
     * move, and clears the selection only after every delete call has returned.
     */
    fun deleteSelected() {
        viewModel.viewModelScope.launch {
            state.selectedGAList.forEach { item ->
                viewModel.documentStore.deleteAnnotation(item)
            }
            clearSelection()
        }
    }

    /**
     * The vector is applied to selectedGAList, not to the previous transformedGAList, so it must
     * be the total drag offset since the selection or the last apply; each call overwrites
     * transformedGAList.
     */
    fun moveSelection(vector: Offset) {
        val insets = combinedInsets()
        // Each axis is scaled by transform.scalePoint, capped by its max and then floored by its
        // min: with horizontal limits -92.5 and 292.5, a scaled x of 400 becomes 292.5. If a min
        // exceeds its max, coerceAtLeast runs last, so the min wins.
        val scaledOffset = Offset(
            transform.scalePoint(vector.x).coerceAtMost(insets.maxHorizontal).coerceAtLeast(insets.minHorizontal),
            transform.scalePoint(vector.y).coerceAtMost(insets.maxVertical).coerceAtLeast(insets.minVertical)
        )
        val list = mutableListOf<Annotation2>()
        // Drawings move through their gaMatrix translation and text through its box origin; other
        // items are kept unchanged.
        state.selectedGAList.forEach { item ->
            when (item) {
                is GaDrawingAnnotation -> list.add(
                    item.copy(
                        gaMatrix = item.gaMatrix.copy(
                            translateX = item.gaMatrix.translateX + scaledOffset.x,
                            translateY = item.gaMatrix.translateY + scaledOffset.y
                        )
                    )
                )

                is GaTextAnnotation -> list.add(
                    item.copy(
                        box = item.box.copy(
                            minX = item.box.minX + scaledOffset.x,
                            minY = item.box.minY + scaledOffset.y
                        )
                    )
                )

                else -> list.add(item)
            }
        }
        setState(state.copy(transformedGAList = list))
    }

    fun selectInRect(selectionRect: RectF) {
        val transformedList = mutableListOf<Annotation2>()
        val selectedList = mutableListOf<Annotation2>()

        viewModel.inkController.drawings.value.forEach { element ->
            if (element is GaDrawingAnnotation) {
                // Each path point becomes a view-space square with half the stroke thickness as
                // its half-width. The first one overlapping the rect selects the drawing, and
                // break stops the scan so the drawing is added only once.
                for (curve in element.path.operationsList) {
                    val pointX = AnnotationBounds.viewX(element, curve.x, transform)
                    val pointY = AnnotationBounds.viewY(element, curve.y, transform)
                    val radius = transform.scaleLength(element.thickness / 2f)
                    val left = pointX - radius
                    val right = pointX + radius
                    val top = pointY - radius
                    val bottom = pointY + radius
                    if (selectionRect.intersects(left, top, right, bottom)) {
                        transformedList.add(element)
                        selectedList.add(element.copy())
                        break
                    }
                }
            } else if (element is GaTextAnnotation) {
                val bounds: RectF = AnnotationBounds.textBounds(element, transform, 0f)
                // Text uses its view bounds with zero padding; RectF.intersects needs a positive
                // overlap, so rects that only touch at an edge do not match.
                if (RectF.intersects(bounds, selectionRect)) {
                    transformedList.add(element)
                    selectedList.add(element.copy())
                }
            }
        }
        // A single hit goes to the note or search controller and leaves this state unchanged; zero
        // or several hits replace the state, so an empty result clears both lists.
        if (transformedList.size == 1) {
            when (val item = transformedList[0]) {
                is GaDrawingAnnotation -> viewModel.noteController.select(item)
                is GaTextAnnotation -> viewModel.searchController.select(item)
                else -> {}
            }
        } else {
            // The originals become selectedGAList and the copies transformedGAList, the same
            // arrangement apply produces.
            setState(state.copy(selectedGAList = transformedList, transformedGAList = selectedList))
        }
    }
}
