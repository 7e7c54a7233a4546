/*
 * Toggles the annotation mode at invoke time: from PendingMode it goes to ActiveMode, and from any
 * other mode, such as TextMode, to PendingMode.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.EditMode

internal class ToggleTextStateAction(
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        viewModel.annotationController.mode = if (viewModel.annotationController.mode == EditMode.PendingMode)
            EditMode.ActiveMode else EditMode.PendingMode
    }

    override fun invoke() = execute()

}
