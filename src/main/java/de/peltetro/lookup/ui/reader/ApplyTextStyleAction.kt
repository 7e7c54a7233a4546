/*
 * No-argument callback that gives navigator.V a reader-page route for the view model's book and
 * page and the stored page index, then resets the text controller.
 */
package de.peltetro.lookup.ui.reader

import de.peltetro.lookup.Routes
import q5.m_2

internal class ApplyTextStyleAction(
    private val navigator: m_2,
    private val viewModel: ReaderViewModel,
    private val pageIndex: Int,
) : () -> Unit {

    private fun execute() {
        navigator.V(
            Routes.readerPage(viewModel.bookId, viewModel.pageId, pageIndex, true)
        )
        viewModel.textController.reset()
    }

    override fun invoke() = execute()

}
