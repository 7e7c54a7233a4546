/*
 * Lists the annotation editor's states as a sealed hierarchy, so a when over EditMode can be
 * exhaustive. Objects are stateless singletons; the data classes carry the annotation being edited
 * and which popup is open.
 */
package app.reader2

import app.annotation.Annotation2

sealed class EditMode {

    data class BrushMode(
        val popupState : StrokeProperty = StrokeProperty.None,
    ) : EditMode()


    data class DrawingSelectionMode(
        val drawingGA : Annotation2.GaDrawingAnnotation,
        val popupState : StrokeProperty = StrokeProperty.None,
    ) : EditMode()

    object PendingMode : EditMode()
    /**
     * The app is idle
     */
    object IdleMode : EditMode()

    object ActiveMode : EditMode()

    object SelectingMode : EditMode()

    data class TextMode(
        val textGA : Annotation2.GaTextAnnotation? = null,
        val popupState : StyleTarget = StyleTarget.None,
    ) : EditMode()

}
