/*
 * Keeps the brush undo/redo history as two lists inside one UndoRedoState that is replaced on
 * every change, so Compose observers see each update. The top of drawingStateList is the latest
 * state; undo moves it onto cancelledDrawingStateList and redo moves it back. Each undo or redo
 * then writes the brush thickness, opacity and color of the state left on top into the stored
 * settings.
 */
package app.reader2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.reader.pdf.DrawingState
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class UndoRedoController (private val vm: ReaderViewModel){

    var state by mutableStateOf(UndoRedoState())
        private set

    /**
     * On an empty history the list grows by two. For example, [] becomes [seed, s1], so undo can
     * go back to the brush values alone; a later s2 then gives [seed, s1, s2].
     */
    fun addState(state: DrawingState) {
        val updatedDrawingStates = this.state.drawingStateList.toMutableList()
        if (updatedDrawingStates.isEmpty()) {

            // Seed the history with a state holding only the brush settings
            val initialDrawingState = DrawingState(
                thickness = state.thickness,
                opacity = state.opacity,
                color =  state.color
            )
            updatedDrawingStates.add(initialDrawingState)
        }
        // A new state starts a new branch: the states undone earlier are no longer redoable.
        updatedDrawingStates.add(state)
        this.state = UndoRedoState(updatedDrawingStates)
    }


    fun clear() {
        state = UndoRedoState()
    }

    /**
     * The bottom entry is never undone, so at least two entries are needed.
     */
    val undoEnabled: Boolean get() = state.drawingStateList.size > 1

    val redoEnabled: Boolean get() = state.cancelledDrawingStateList.isNotEmpty()

    /**
     * Appends a copy of the latest state with the new brush values only when its path is non-empty
     * and at least one value differs. For example, thickness 4 changed to 6 pushes a new entry, so
     * undo restores 4.
     */
    fun updateLastState(thickness: Int, opacity: Int, color: Int)
    {
        state.currentDrawingState?.let { drawingState ->
            if (drawingState.pathEmpty.not() &&
                (drawingState.thickness != thickness
                        || drawingState.opacity != opacity
                        || drawingState.color != color)) {
                val updatedDrawingStates = state.drawingStateList.toMutableList()
                updatedDrawingStates.add(
                    drawingState.copy(thickness = thickness,
                        opacity = opacity,
                        color = color)
                )
                state = UndoRedoState(updatedDrawingStates)
            }
        }
    }

    fun redo(): DrawingState? {
        // Inside with, isNotEmpty refers to the cancelled list.
        with(state.cancelledDrawingStateList) {
            if (isNotEmpty()) {
                val updatedDrawingStates = state.drawingStateList.toMutableList()
                val updatedCancelledDrawingStates = state.cancelledDrawingStateList.toMutableList()

                // Takes the most recently undone entry, so redos replay undos in reverse order.
                val removedState = updatedCancelledDrawingStates.removeLast()
                updatedDrawingStates.add(removedState)

                state = UndoRedoState(
                    updatedDrawingStates,
                    updatedCancelledDrawingStates
                )
                saveToSettings(updatedDrawingStates.last())
                return state.currentDrawingState
            }
        }
        return null
    }

    fun undo(): DrawingState? {
        with(state.drawingStateList) {
            // Keeps the bottom entry in place.
            if (size > 1) {
                val updatedDrawingStates = state.drawingStateList.toMutableList()
                val updatedCancelledDrawingStates =  state.cancelledDrawingStateList.toMutableList()

                val removedState = updatedDrawingStates.removeLast()
                updatedCancelledDrawingStates.add(removedState)
                state = UndoRedoState(updatedDrawingStates, updatedCancelledDrawingStates)
                // For example, undo on [seed(thickness 4), s1(thickness 6)] saves thickness 4.
                saveToSettings(updatedDrawingStates.last())
                return state.currentDrawingState
            }
        }
        return null
    }

    /**
     * Reads the stored summary once instead of a cached flow, so the other GA preferences are
     * kept. Because it launches, undo and redo return before the write finishes.
     */
    private fun saveToSettings(drawingState: DrawingState) {
        vm.viewModelScope.launch {
            val preferences = vm.settingsDao.observeSummary().first()
            val gaPreferences = preferences.gaPreferences.copy(
                brushThickness = drawingState.thickness,
                brushOpacity = drawingState.opacity,
                brushColor = drawingState.color)
            vm.settingsDao.insertEntry(gaPreferences)
        }
    }
}
