package de.peltetro.lookup.ui.reader

import app.reader2.EditMode

/**
 * Switches between SelectingMode and ActiveMode; any other mode goes to SelectingMode.
 */
internal class ToggleStateAction(
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        // Compared by equality against the shared instance, so only that exact value counts as
        // selecting.
        viewModel.editMode.value = if (viewModel.editMode.value == EditMode.SelectingMode.instance)
            EditMode.ActiveMode.instance else EditMode.SelectingMode.instance
    }

    override fun invoke() = execute()

}
