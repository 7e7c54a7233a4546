/*
 * Toggles the annotation mode at invoke time: from SelectingMode it goes to ActiveMode, and from
 * any other mode, ActiveMode included, to SelectingMode.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.EditMode

internal class ToggleStateAction(
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        viewModel.annotationController.mode = if (viewModel.annotationController.mode == EditMode.SelectingMode)
            EditMode.ActiveMode else EditMode.SelectingMode
    }

    override fun invoke() = execute()

}
