/*
 * Selects the card arrangement: GRID stacks vertically, LIST lays out horizontally.
 */
package app.library.card

enum class LibraryLayout {
    GRID,
    LIST
}
