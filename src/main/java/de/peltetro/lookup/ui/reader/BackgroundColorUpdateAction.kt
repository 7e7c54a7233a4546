/*
 * Opens the background-color popup by setting the annotation mode to a copy of the TextMode
 * captured at construction; any other captured mode does nothing.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.EditMode
import app.reader2.StyleTarget

internal class BackgroundColorUpdateAction(
    private val mode: EditMode,
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        if (mode is EditMode.TextMode) {
            viewModel.annotationController.mode = mode.copy(popupState = StyleTarget.BackgroundColor)
        }
    }

    override fun invoke() = execute()

}
