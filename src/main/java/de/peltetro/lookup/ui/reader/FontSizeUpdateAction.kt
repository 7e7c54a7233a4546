/*
 * Opens the font-size popup by setting the annotation mode to a copy of the TextMode captured at
 * construction; other captured modes do nothing.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.EditMode
import app.reader2.StyleTarget

internal class FontSizeUpdateAction(
    private val mode: EditMode,
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        if (mode is EditMode.TextMode) {
            viewModel.annotationController.mode = mode.copy(popupState = StyleTarget.FontSize)
        }
    }

    override fun invoke() = execute()

}
