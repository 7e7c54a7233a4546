/*
 * Forwards each Int unchanged to the drawing-selection controller's setOpacity, exposed as an
 * (Int) -> Unit callback.
 */
package de.peltetro.lookup.ui.reader

import app.reader.pdf.PageGADrawingSelectionController

internal class OpacitySetter(
    private val receiver: PageGADrawingSelectionController,
) : (Int) -> Unit {

    private fun applyOpacity(value: Int) = receiver.setOpacity(value)

    override fun invoke(value: Int) = applyOpacity(value)

}
