/*
 * Hides the reader overlay by calling setOverlayVisible(false) on the model each time it is
 * invoked.
 */
package de.peltetro.lookup.ui.reader

internal class HideOverlayAction(private val model: ReaderViewModel) : Function0<Unit> {

    public override operator fun invoke() {
        disableOverlay()
    }

    private fun disableOverlay() {
        model.setOverlayVisible(false)
    }
}
