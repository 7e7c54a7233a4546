package de.peltetro.lookup.ui.reader

import app.reader2.EditMode
import app.reader2.StrokeProperty

/**
 * SelectColorOption sets the active edit mode to color editing in the reader.
 *
 * @param readerViewModel The [ReaderViewModel] used to control the reader's edit mode.
 * @return A function that enables color edit mode.
 */
internal fun SelectColorOption(
    readerViewModel: ReaderViewModel
): () -> Unit = {
    readerViewModel
        .annotationController
        .mode =
            EditMode.BrushMode(
                popupState = StrokeProperty.Color
            )
}
