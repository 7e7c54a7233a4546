/*
 * Holds annotation screen states: an active one with an annotation and its folders, an inactive
 * one, and a filtered result whose null lists mean no data yet.
 */
package app.annotations.ui

import app.annotation.AnnotationFolder
import app.annotation.PlacedAnnotation

sealed class AnnotationsState {

    data class Active(
        val annotation: PlacedAnnotation,
        val folders: List<AnnotationFolder>,
    ) : AnnotationsState()

    object Inactive : AnnotationsState()
}

data class AnnotationsState2(
    val isFilterActive: Boolean = false,
    val filteredItems: List<PlacedAnnotation>? = null,
    val filteredFolders: List<AnnotationFolder>? = null,
    val totalItemsCount: Int = 0,
)
