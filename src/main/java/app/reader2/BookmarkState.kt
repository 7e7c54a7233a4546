/*
 * Describes whether the shown page has a bookmark and whether it carries text.
 */
package app.reader2

enum class BookmarkState {
    NO_BOOKMARK,
    EMPTY,
    TEXT
}
