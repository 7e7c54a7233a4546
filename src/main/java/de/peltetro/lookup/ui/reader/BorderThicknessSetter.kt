/*
 * Adapts the text controller's setBorderThickness into an (Int) -> Unit callback that passes each
 * thickness value through unchanged.
 */
package de.peltetro.lookup.ui.reader

import app.reader.pdf.PDFPageGATextController

internal class BorderThicknessSetter(
    private val receiver: PDFPageGATextController,
) : (Int) -> Unit {

    private fun applyBorderThickness(thickness: Int) = receiver.setBorderThickness(thickness)

    override fun invoke(thickness: Int) = applyBorderThickness(thickness)

}
