/*
 * Carries the page that the UI should move to for a selected search hit.
 */
package app.reader2

data class SearchNavigationEvent(
    val pageIndex: Int,
)
