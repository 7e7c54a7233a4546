/*
 * Picks the bookmark drawable for a state; null and NO_BOOKMARK both get the plain icon.
 */
package app.reader2

import de.silkcodeapps.kohlhammer.feuerwehr.R

fun getBookmarkIcon(bookmarkState: BookmarkState?) = when (bookmarkState) {
    BookmarkState.EMPTY -> R.drawable.ic_bookmark_filled
    BookmarkState.TEXT -> R.drawable.ic_bookmark_added
    else -> R.drawable.ic_bookmark
}
