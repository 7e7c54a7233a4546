/*
 * Enumerates list and grid layouts, with DEFAULT_MODE naming GRID as the fallback.
 */
package app.settings

enum class LayoutMode {
    LIST,
    GRID;

    companion object {
        val DEFAULT_MODE = GRID
    }
}
