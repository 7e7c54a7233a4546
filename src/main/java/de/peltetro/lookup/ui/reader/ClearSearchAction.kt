/*
 * Closes the reader model's search bar when invoked and does nothing else.
 */
package de.peltetro.lookup.ui.reader

internal class ClearSearchAction(private val model: ReaderViewModel) : Function0<Unit> {

    public override operator fun invoke() {
        clearSearch()
    }

    private fun clearSearch() {
        model.searchBar.close()
    }
}
