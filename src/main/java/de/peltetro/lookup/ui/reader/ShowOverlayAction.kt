/*
 * Shows the reader overlay by calling setOverlayVisible(true) on the model each time it is
 * invoked.
 */
package de.peltetro.lookup.ui.reader

internal class ShowOverlayAction(private val model: ReaderViewModel) : Function0<Unit> {

    public override operator fun invoke() {
        enableOverlay()
    }

    private fun enableOverlay() {
        model.setOverlayVisible(true)
    }
}
