/*
 * Saves a list's scroll state: first visible item index plus its offset.
 */
package app.overview

data class ScrollPosition(
    val firstVisibleItemIndex: Int,
    val firstVisibleItemScrollOffset: Int
)
