/*
 * Sets the annotation mode to a BrushMode carrying the Thickness stroke property, replacing any
 * current mode in one assignment.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.EditMode
import app.reader2.StrokeProperty

internal class SetThicknessStateAction(
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        viewModel.annotationController.mode = EditMode.BrushMode(StrokeProperty.Thickness)
    }

    override fun invoke() = execute()

}
