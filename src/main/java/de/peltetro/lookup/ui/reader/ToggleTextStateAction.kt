package de.peltetro.lookup.ui.reader

import app.reader2.EditMode

/**
 * Switches between PendingMode and ActiveMode; any other mode goes to PendingMode.
 */
internal class ToggleTextStateAction(
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        viewModel.editMode.value = if (viewModel.editMode.value == EditMode.PendingMode.instance)
            EditMode.ActiveMode.instance else EditMode.PendingMode.instance
    }

    override fun invoke() = execute()

}
