/*
 * Forwards each Int value unchanged to the drawing-selection controller's setThickness, exposed as
 * an (Int) -> Unit callback.
 */
package de.peltetro.lookup.ui.reader

import app.reader.pdf.PageGADrawingSelectionController

internal class ThicknessSetter(
    private val receiver: PageGADrawingSelectionController,
) : (Int) -> Unit {

    private fun applyThickness(value: Int) = receiver.setThickness(value)

    override fun invoke(value: Int) = applyThickness(value)

}
