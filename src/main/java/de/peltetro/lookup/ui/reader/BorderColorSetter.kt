/*
 * Adapts the text controller's setBorderColor into an (Int) -> Unit callback that passes each
 * color through unchanged.
 */
package de.peltetro.lookup.ui.reader

import app.reader.pdf.PDFPageGATextController

internal class BorderColorSetter(
    private val receiver: PDFPageGATextController,
) : (Int) -> Unit {

    private fun applyBorderColor(color: Int) = receiver.setBorderColor(color)

    override fun invoke(color: Int) = applyBorderColor(color)

}
