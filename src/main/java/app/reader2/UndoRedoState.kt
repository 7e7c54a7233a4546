/*
 * Holds the drawing history and the undone states; the current drawing is the newest history
 * entry, or null when the history is empty.
 */
package app.reader2

import app.reader.pdf.DrawingState

data class UndoRedoState(
    val drawingStateList: List<DrawingState> = emptyList(),
    val cancelledDrawingStateList: List<DrawingState> = emptyList(),
) {
    val currentDrawingState: DrawingState? = drawingStateList.lastOrNull()
}
