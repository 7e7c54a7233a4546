/*
 * Maps each search scope to the string resource id of its label.
 */
package app.search

import app.settings.SearchScope
import de.silkcodeapps.kohlhammer.feuerwehr.R

fun SearchScope.getSearchInItemLabel(): Int {
    // The when has no else branch, so a new scope fails to compile until it gets a label.
    return when (this) {
        SearchScope.DOCUMENT -> R.string.search_in_item_document
        SearchScope.LIBRARY -> R.string.search_in_item_library
        SearchScope.FAVORITES -> R.string.search_in_item_favorites
    }
}
