/*
 * Forwards each Int unchanged to the drawing-selection controller's setColor, exposed as an (Int)
 * -> Unit callback.
 */
package de.peltetro.lookup.ui.reader

import app.reader.pdf.PageGADrawingSelectionController

internal class ColorSetter(
    private val receiver: PageGADrawingSelectionController,
) : (Int) -> Unit {

    private fun applyColor(value: Int) = receiver.setColor(value)

    override fun invoke(value: Int) = applyColor(value)

}
