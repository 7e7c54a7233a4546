/*
 * Submits the entered query to the model's search bar and then closes the bar, in that order.
 */
package de.peltetro.lookup.ui.reader

internal class SearchInputCallback(private val model: ReaderViewModel) : Function1<String, Unit> {

    public override operator fun invoke(input: String) {
        submitSearch(input)
    }

    private fun submitSearch(input: String) {
        model.searchBar.submit(input)
        model.searchBar.close()
    }
}
