/*
 * Library sort orders; DEFAULT counts as no active sort in preferences.
 */
package app.settings

enum class LibrarySort {
    DEFAULT,
    TILE_ASC,
    TITLE_DESC
}
