package widgets

import android.util.SizeF
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import app.annotation.PageWord
import app.reader.pdf.PagePosition2
import de.peltetro.lookup.ui.util.dpToPx
import reader.draw.PageAnchor

/**
 * Drags the selection's carriages (the handles drawn at the start of the first and the end of the
 * last selected word): a drag that starts within 24 dp of a carriage moves it, and releasing it
 * hands the selection on. The page's words are not known here, so the selected words stay those
 * of the selection.
 */
@Composable
fun TextSelectionLayer(
    modifier: Modifier,
    pageSize: SizeF,
    selectedWords: List<PageWord>,
    position: PagePosition2,
    onTextSelectionInProgress: (Boolean) -> Unit,
    onTextSelected: (List<PageWord>) -> Unit,
    leftCarriage: Offset?,
    rightCarriage: Offset?,
    isCarriageVisible: Boolean,
    setLeftCarriage: (Offset?) -> Unit,
    setRightCarriage: (Offset?) -> Unit,
) {
    if (!isCarriageVisible || selectedWords.isEmpty() || pageSize.width <= 0f) return
    val anchor = PageAnchor(position)
    val first = selectedWords.first().boxList.first()
    val last = selectedWords.last().boxList.last()
    val start = leftCarriage ?: Offset(anchor.toViewX(first.minX), anchor.toViewY(first.minY))
    val end = rightCarriage ?: Offset(anchor.toViewX(last.maxX), anchor.toViewY(last.minY))
    // The carriages are read at each drag's start; keyed on them, the input would restart (and
    // cancel the drag) at each move.
    val carriages = rememberUpdatedState(start to end)
    Box(modifier.pointerInput(selectedWords) {
        var dragged: ((Offset?) -> Unit)? = null
        var at = Offset.Zero
        detectDragGestures(
            onDragStart = { down ->
                val (start, end) = carriages.value
                val reach = 24f.dpToPx()
                dragged = when {
                    (down - start).getDistance() <= reach -> setLeftCarriage.also { at = start }
                    (down - end).getDistance() <= reach -> setRightCarriage.also { at = end }
                    else -> null
                }
                if (dragged != null) onTextSelectionInProgress(true)
            },
            onDrag = { change, amount ->
                dragged?.let { change.consume(); at += amount; it(at) }
            },
            onDragEnd = {
                dragged?.let { it(null); onTextSelectionInProgress(false); onTextSelected(selectedWords) }
                dragged = null
            },
        )
    })
}
