/*
 * Two values choosing between the ALL and DIFF overview modes.
 */
package app.overview

enum class OverviewMode {
    ALL,
    DIFF
}
