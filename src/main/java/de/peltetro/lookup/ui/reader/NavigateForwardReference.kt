package de.peltetro.lookup.ui.reader

import app.reader2.SearchResultsController

/**
 * NavigateForwardReference returns a reference to [SearchResultsController.selectNext].
 *
 * @param searchResultsController The [SearchResultsController] to navigate forward on.
 * @return A function that navigates forward when invoked.
 */
private fun NavigateForwardReference(
    searchResultsController: SearchResultsController
): () -> Unit = searchResultsController::selectNext
