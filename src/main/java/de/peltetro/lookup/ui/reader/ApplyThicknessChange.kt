package de.peltetro.lookup.ui.reader

import app.reader2.EditMode
import app.reader2.StrokeProperty

/**
 * Enables thickness editing for the current selection.
 *
 * Applies only to [EditMode.DrawingSelectionMode].
 * @return A function that switches the editing mode to thickness.
 */
internal fun ApplyThicknessChange(
    editMode: EditMode,
    readerViewModel: ReaderViewModel
): () -> Unit = {
    if (editMode is EditMode.DrawingSelectionMode) {
        // Keeps the current selection mode and changes only its stroke property; any other mode is
        // left unchanged.
        readerViewModel
            .annotationController
            .mode =
                editMode.copy(
                    popupState = StrokeProperty.Thickness
                )
    }
}
