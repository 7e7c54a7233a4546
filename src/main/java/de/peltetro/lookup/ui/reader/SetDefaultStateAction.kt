/*
 * Sets the annotation mode to a new BrushMode built from its default arguments, replacing whatever
 * mode was active.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.EditMode

internal class SetDefaultStateAction(
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        viewModel.annotationController.mode = EditMode.BrushMode()
    }

    override fun invoke() = execute()

}
