/*
 * Sets the annotation mode to a copy of the TextMode captured at construction with popupState set
 * to None; other captured modes do nothing.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.EditMode
import app.reader2.StyleTarget

internal class ClearFieldUpdateAction(
    private val mode: EditMode,
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        if (mode is EditMode.TextMode) {
            viewModel.annotationController.mode = mode.copy(popupState = StyleTarget.None)
        }
    }

    override fun invoke() = execute()

}
