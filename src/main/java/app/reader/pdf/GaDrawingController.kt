/*
 * Keeps the pen stroke being drawn as a single Compose-observed DrawingState, and persists it as
 * ink annotations. addOperation grows the path, and applyPrefs copies brush settings into the
 * state. The drawer from createDrawer reads that state on every draw. saveAndClear writes the path
 * in chunks on a background dispatcher, then trims the saved segments from the state on the main
 * thread. Every method works through getState and setState, so each update replaces the whole
 * DrawingState instead of mutating it.
 */
package app.reader.pdf

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.annotation.Annotation2
import app.annotation.GaMatrix
import app.annotation.GaPath
import app.annotation.PathSegment
import app.pdf.overlay.InkOverlay
import app.reader.page.PdfViewModel
import app.settings.GAPreferences as EditorPreferences
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

class GaDrawingController(
    private val viewModel : PdfViewModel,
) {
    private val state = mutableStateOf(DrawingState())
    /**
     * Brush preferences from the settings DAO, collected in viewModelScope only after the first
     * subscriber, with default EditorPreferences until the first emission; they reach the stroke
     * only when a caller passes them to applyPrefs.
     */
    val uiState = viewModel.settingsDao().observeSummary()
        .map { it.gaPreferences }
        .stateIn(
            scope = viewModel.viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = EditorPreferences()
        )

    fun getState(): DrawingState = state.value

    private fun setState(value: DrawingState) {
        state.value = value
    }

    fun updateState(value: DrawingState) {
        setState(value)
    }

    fun addOperation(value: PathSegment, prependCurve: Boolean) {
        // Copies the list so the GaPath held in the current state is never changed in place.
        val segments = getState().path.operationsList.toMutableList()
        segments += value
        // isSimpleStroke is also true when the last segment is not a MoveTo, but prependCurve then
        // returns the list unchanged, so only a lone tap is rewritten.
        val segments2 =
            if (prependCurve && isSimpleStroke(segments)) prependCurve(segments).toMutableList()
            else segments

        setState(
            getState().copy(
                path = GaPath(segments2),
            )
        )
    }

    fun createDrawer(
        view: f_2,
        paint: Paint,
        path: Path,
    ) = c_2 { canvas ->
        if (getState().path.operationsList.isNotEmpty()) {
            // A throwaway annotation with empty uuids wraps the pending path only so it can be
            // drawn with the current brush settings.
            val overlay = InkOverlay(
                view = view,
                sizePoints = viewModel.layout.pageSize,
                drawing = Annotation2.GaDrawingAnnotation(
                    uuid = "",
                    annotationUuid = "",
                    thickness = getState().thickness,
                    opacity = getState().opacity,
                    color = getState().color,
                    gaMatrix = GaMatrix(),
                    path = getState().path
                ),
                paint = paint,
                path = path
            )
            overlay.draw(canvas)
        }
    }

    fun clearOperations() {
        setState(getState().copy(path = GaPath()))
    }

    fun applyPrefs(gaPrefs: EditorPreferences) {
        setState(
            getState().copy(
                thickness = gaPrefs.brushThickness,
                opacity = gaPrefs.brushOpacity,
                color = gaPrefs.brushColor
            )
        )
    }

    // True when the path ending in a MoveTo consists only of non-curve points at that same position (a tap)
    private fun isSimpleStroke(list: List<PathSegment>): Boolean {
        if (list.isEmpty())
            return true

        val lastM = list.last()
        return (lastM is PathSegment.MoveTo).not() || list
            .all { it !is PathSegment.QuadTo && it.x == lastM.x && it.y == lastM.y }
    }

    // Replaces a single tap with a tiny horizontal stroke so that it stays visible
    private fun prependCurve(list: List<PathSegment>): List<PathSegment> {
        if (list.isEmpty())
            return list

        val lastM = list.last()
        if (lastM is PathSegment.MoveTo) {
            val x = lastM.x
            val y = lastM.y
            // For MoveTo(10, 20) this yields MoveTo(9.88, 20), QuadTo(9.88, 20, 10, 20),
            // LineTo(10.12, 20); any earlier segments in the list are dropped.
            val sz = 0.12f
            return listOf(
                PathSegment.MoveTo(x - sz, y),
                PathSegment.QuadTo(x - sz, y, x, y),
                PathSegment.LineTo(x + sz, y),
            )
        } else {
            return list
        }
    }

    fun saveAndClear() {
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            // The path is stored as several annotations of at most 1300 segments each
            var segmentIdx = 0
            var savedCount = 0
            // The size is read again on each pass, so segments appended while saving can extend
            // the loop; for 2800 segments the chunks are [0,1300), [1300,2600) and [2600,2800).
            while (segmentIdx < getState().path.operationsList.size) {
                val next = min(
                    segmentIdx + 1300,
                    getState().path.operationsList.size
                )
                // Records the end of the last chunk written; the main-thread step removes exactly
                // this many segments.
                savedCount = next

                val filteredList = getState()
                    .path
                    .operationsList
                    .subList(segmentIdx, next)
                    .toMutableList()

                // A chunk that starts mid-stroke gets a MoveTo at the previous chunk's last point,
                // so its first segment still starts where the stroke left off.
                if (filteredList[0] is PathSegment.MoveTo == false && segmentIdx > 0) {
                    val start = getState().path.operationsList[segmentIdx - 1]
                    filteredList.add(0, PathSegment.MoveTo(start.x, start.y))
                }

                var minX = Float.MAX_VALUE
                var minY = Float.MAX_VALUE

                // The minimum is taken over the whole path, not just this chunk, so every chunk of
                // one save shares the same offset.
                getState()
                    .path
                    .operationsList
                    .forEach {
                        minX = min(minX, it.minX)
                        minY = min(minY, it.minY)
                    }

                viewModel
                    .documentStore
                    .createInkAnnotation(
                        documentId = viewModel.currentDocument.id,
                        pageIndex = viewModel.currentPage(),
                        strokeWidth = getState().thickness,
                        strokeOpacity = getState().opacity,
                        colorRGB = getState().color,
                        scaleX = 1.0f,
                        scaleY = 1.0f,
                        translateX = minX,
                        translateY = minY,
                        path = GaPath(filteredList.map { it.translate(-minX, -minY) })
                    )
                segmentIdx += 1300
            }
            // The saved segments are removed on the main thread only after every chunk has been
            // created; segments added meanwhile stay in the path.
            withContext(Dispatchers.Main) {
                val all = getState().path.operationsList
                val rest = all.drop(savedCount).toMutableList()
                // Applies the same reconnecting MoveTo to the segments that remain; with an empty
                // path savedCount is 0 and the state is set back unchanged.
                if (rest.isNotEmpty() && rest[0] !is PathSegment.MoveTo && savedCount > 0) {
                    val start = all[savedCount - 1]
                    rest.add(0, PathSegment.MoveTo(start.x, start.y))
                }
                setState(getState().copy(path = GaPath(rest)))
            }
        }
    }

    companion object
}
