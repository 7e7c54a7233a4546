/*
 * Adapts the text controller's setBackgroundColor into an (Int) -> Unit callback that passes each
 * color value through unchanged.
 */
package de.peltetro.lookup.ui.reader

import app.reader.pdf.PDFPageGATextController

internal class BackgroundColorSetter(
    private val receiver: PDFPageGATextController,
) : (Int) -> Unit {

    private fun applyBackgroundColor(color: Int) = receiver.setBackgroundColor(color)

    override fun invoke(color: Int) = applyBackgroundColor(color)

}
