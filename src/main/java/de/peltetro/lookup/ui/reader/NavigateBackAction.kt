/*
 * Holds no state beyond the controller it was built with; every invoke makes one selectPrevious
 * call and nothing else.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.SearchResultsController

/**
 * Delegates to SearchResultsController.selectPrevious as a () -> Unit.
 */
internal class NavigateBackAction(
    private val receiver: SearchResultsController,
) : () -> Unit {

    private fun runNavigateBack() = receiver.selectPrevious()

    override fun invoke() = runNavigateBack()

}
