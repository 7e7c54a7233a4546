/*
 * Offers exactly two modes, LIST and TREE; declaration order sets their ordinals.
 */
package app.settings

enum class ViewMode {
    LIST,
    TREE
}
