package de.peltetro.lookup.ui.reader

/**
 * A function that selects a specific tab within the reader view.
 *
 * It sets the selected tab index in the [ReaderViewModel] and then hides the tab and contents panels.
 *
 * @param readerViewModel The [ReaderViewModel] used to interact with the reader state and UI components.
 * @param index The index of the selected tab.
 */
private class SelectTabAction(
    private val readerViewModel: ReaderViewModel,
    private val index: Int
) : () -> Unit {
    /**
     * Executes the action to select a tab within the reader.
     */
    override fun invoke() {
        // Set the selected tab
        readerViewModel.selectTab(index)

        // Tabs are hidden only after the selection, so the panel closes on the newly chosen tab.
        readerViewModel.panels().hideTabs()

        // Contents are hidden too, so no panel stays open over the selected tab.
        readerViewModel.panels().hideContents()
    }
}
