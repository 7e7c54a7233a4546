/*
 * Adapts the text controller's setFontColor into an (Int) -> Unit callback that passes each color
 * through unchanged.
 */
package de.peltetro.lookup.ui.reader

import app.reader.pdf.PDFPageGATextController

internal class FontColorSetter(
    private val receiver: PDFPageGATextController,
) : (Int) -> Unit {

    private fun applyFontColor(color: Int) = receiver.setFontColor(color)

    override fun invoke(color: Int) = applyFontColor(color)

}
