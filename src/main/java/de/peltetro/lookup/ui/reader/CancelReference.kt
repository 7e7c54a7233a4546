/*
 * Exposes the eraser controller's clear as a no-argument callback; each invoke makes exactly one
 * clear call.
 */
package de.peltetro.lookup.ui.reader

import app.reader.pdf.PageGAEraserController

internal class CancelReference (
    private val receiver: PageGAEraserController,
) : () -> Unit {

    private fun cancelSession() = receiver.clear()

    override fun invoke() = cancelSession()

}
