package de.peltetro.lookup.ui.reader

import app.reader2.EditMode
import app.reader2.StrokeProperty

/**
 * Enables opacity adjustment for the current selection.
 *
 * Applies only to [EditMode.DrawingSelectionMode].
 * @return A function that switches the editing mode to opacity.
 */
internal fun ApplyOpacityChange(
    editMode: EditMode,
    readerViewModel: ReaderViewModel
): () -> Unit = {
    if (editMode is EditMode.DrawingSelectionMode) {
        // Copies the selection mode with opacity as the tool; other modes make this a no-op.
        readerViewModel
            .annotationController
            .mode =
                editMode.copy(
                    popupState = StrokeProperty.Opacity
                )
    }
}
