package de.peltetro.lookup.ui.reader

import app.reader2.SearchResultsController

/**
 * Delegates to SearchResultsController.navigateBack as a () -> Unit.
 */
internal class NavigateBackAction(
    private val receiver: SearchResultsController,
) : () -> Unit {

    private fun runNavigateBack() = receiver.navigateBack()

    override fun invoke() = runNavigateBack()

}
