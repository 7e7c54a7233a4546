package app.overview

/**
 * ALL shows every entry; DIFF is the alternative overview mode.
 */
internal enum class OverviewMode {
    ALL,
    DIFF
}
