/*
 * Tracks which annotation edit mode the reader is in, held as Compose state, and writes brush
 * settings through the view model's settings DAO. settingsFlow mirrors the stored GA preferences,
 * and each brush setter copies its current value with one field changed and inserts it from
 * viewModelScope. cancelMode and toggleGraphicAnnotationsMode both clear the view model's
 * undo/redo history whenever they change the mode.
 */
package app.reader2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.reader2.EditMode.ActiveMode
import app.reader2.EditMode.IdleMode
import app.settings.GAPreferences
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AnnotationController(private val vm : ReaderViewModel) {
    var mode : EditMode by mutableStateOf<EditMode>(IdleMode)

    /**
     * Started eagerly so value follows the stored preferences soon after construction; until the
     * first emission it is a default GAPreferences(), which is what the setters would copy.
     */
    val settingsFlow = vm.settingsDao.observeSummary()
        .map { it.gaPreferences }
        .stateIn(vm.viewModelScope, SharingStarted.Eagerly, GAPreferences())

    /**
     * Returns false only when already idle, and then the undo/redo history is left untouched.
     */
    fun cancelMode() : Boolean {
        if (mode == IdleMode) {
            // Nothing to cancel
            return false
        } else {
            // Steps back one level: drawing selection, brush and text modes return to ActiveMode,
            // while ActiveMode, PendingMode and SelectingMode go to IdleMode.
            mode= when  {
                mode is EditMode.DrawingSelectionMode
                || mode is EditMode.BrushMode
                || mode is EditMode.TextMode-> ActiveMode
                else -> IdleMode
            }
        }
        vm.undoRedoController.clear()
        return true
    }

    fun setBrushColor(color: Int) {
        vm.viewModelScope.launch {
            vm.settingsDao.insertEntry(settingsFlow.value.copy(brushColor=color))
        }
    }

    fun setBrushOpacity(opacity: Int) {
        vm.viewModelScope.launch {
            vm.settingsDao.insertEntry(settingsFlow.value.copy(brushOpacity=opacity))
        }
    }

    fun setBrushThickness(thickness: Int) {
        vm.viewModelScope.launch {
            vm.settingsDao.insertEntry(settingsFlow.value.copy(brushThickness=thickness))
        }
    }

    fun toggleGraphicAnnotationsMode() {
        // Any mode other than IdleMode, including brush or text mode, goes straight to IdleMode.
        if (mode == IdleMode) mode = ActiveMode else mode = IdleMode
        vm.undoRedoController.clear()
        vm.viewModelScope.launch {
            // Reads mode when the coroutine runs, so the alert check only happens when the toggle
            // entered ActiveMode.
            if (mode == ActiveMode) {
                if (vm.drawingState.hasUnsavedChanges.first()) {
                    // Nothing to do while drawings are unsaved
                } else {
                    // The alert shows only when there are no unsaved drawing changes and the
                    // stored setting flag is set.
                    if (vm.appSettings.observeSettings().first().showCreateAnnotationAlertForUnauthorizedUser) {
                        vm.showAnnotationCreationAlertForUnauthorizedUser()
                    }

                }
            }
        }
    }

}
