/*
 * Replaces the annotation mode with a new TextMode built from its default arguments, whatever mode
 * was set before.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.EditMode

internal class ResetPenStateAction(
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        viewModel.annotationController.mode = EditMode.TextMode()
    }

    override fun invoke() = execute()

}
