/*
 * Immutable snapshot of one category, its publications and whether covers are loading.
 */
package app.ui.categorypublications

import app.annotation.Category2
import app.filter.LibraryItem

data class CategoryPublicationsState(
    val category: Category2,
    val libraryItems: List<LibraryItem>,
    val coversLoading: Boolean
)
