/*
 * Holds a label's text together with the most lines it may occupy.
 */
package app.library.card

data class LibraryCardLabel(
    val text: String,
    val maxLines: Int
)
