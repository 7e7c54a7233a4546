package app.annotations.ui

import app.annotation.Annotation2
import app.annotation.AnnotationFolder

/**
 * Null lists mean no filtered result has been produced yet, unlike an empty list.
 */
data class AnnotationsState(
    val isFilterActive: Boolean = false,
    val filteredItems: List<Annotation2>? = null,
    val filteredFolders: List<AnnotationFolder>? = null,
    val totalItemsCount: Int = 0,
)
