package app.annotations.ui

import app.annotation.AnnotationFolder
import app.annotation.PlacedAnnotation

/**
 * Active carries the chosen annotation together with the folders shown for it.
 */
sealed class AnnotationsState {

    data class Active(
        val annotation: PlacedAnnotation,
        val folders: List<AnnotationFolder>,
    ) : AnnotationsState()

    object Inactive : AnnotationsState()
}
