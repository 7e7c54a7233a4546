/*
 * Adapts the text controller's setFontSize into an (Int) -> Unit callback that passes each size
 * through unchanged.
 */
package de.peltetro.lookup.ui.reader

import app.reader.pdf.PDFPageGATextController

internal class FontSizeSetter(
    private val receiver: PDFPageGATextController,
) : (Int) -> Unit {

    private fun applyFontSize(fontSize: Int) = receiver.setFontSize(fontSize)

    override fun invoke(fontSize: Int) = applyFontSize(fontSize)

}
