/*
 * Holds the loaded library item and whether it has a table of contents.
 */
package details

import app.filter.LibraryItem

data class PublicationDetailsState(
    val libraryItem: LibraryItem,
    val hasToc: Boolean,
)
