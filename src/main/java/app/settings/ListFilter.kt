package app.settings

/**
 * Represents the filter of the displayed list
 */
enum class ListFilter {
    /**
     * Reordering these constants changes their ordinal values and their iteration order.
     */
    ALL, DOWNLOADED, AVAILABLE, FAVORITES
}
