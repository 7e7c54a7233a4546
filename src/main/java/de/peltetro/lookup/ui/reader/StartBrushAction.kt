package de.peltetro.lookup.ui.reader

import brush.BrushSettings
import j0.State
import app.reader2.EditMode

/**
 * Switches to brush mode with its default stroke property and starts drawing
 * with the current brush settings.
 *
 * @param readerViewModel The [ReaderViewModel] whose edit mode and drawing are updated.
 * @param brushSettings The [State] holding the current brush settings.
 * @return A function that enters brush mode and starts drawing.
 */
private fun StartBrushAction(
    readerViewModel: ReaderViewModel,
    brushSettings: State<BrushSettings>
): () -> Unit = {
    readerViewModel
        .editor()
        .setMode(EditMode.BrushMode())

    readerViewModel
        .drawing()
        .start(brushSettings.value.color(), brushSettings.value.opacity(), brushSettings.value.thickness())
}
