package de.peltetro.lookup.ui.reader

import app.reader2.EditMode
import app.reader2.StrokeProperty

/**
 * SelectOpacityOption enables the opacity edit mode in the reader.
 *
 * @param readerViewModel The [ReaderViewModel] used to modify the drawing state.
 * @return A function that enables opacity editing when invoked.
 */
internal fun SelectOpacityOption(
    readerViewModel: ReaderViewModel
): () -> Unit = {
    readerViewModel
        .annotationController
        .mode =
            EditMode.BrushMode(
                popupState = StrokeProperty.Opacity
            )
}
