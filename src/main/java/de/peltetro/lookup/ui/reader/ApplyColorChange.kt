package de.peltetro.lookup.ui.reader

import app.reader2.EditMode
import app.reader2.StrokeProperty

/**
 * Enables color editing for the current selection.
 *
 * Applies only to [EditMode.DrawingSelectionMode].
 * @return A function that switches the editing mode to color.
 */
internal fun ApplyColorChange(
    editMode: EditMode,
    readerViewModel: ReaderViewModel
): () -> Unit = {
    if (editMode is EditMode.DrawingSelectionMode) {
        // Copies the selection mode with color as the tool; other modes make this a no-op.
        readerViewModel
            .annotationController
            .mode =
                editMode.copy(
                    popupState = StrokeProperty.Color
                )
    }
}
