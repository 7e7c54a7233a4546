/*
 * Holds the overview mode and a toggle flag; defaults are off and ALL.
 */
package app.overview

data class OverviewModeState(
    val displayModeToggle: Boolean = false,
    val mode: OverviewMode = OverviewMode.ALL
)
