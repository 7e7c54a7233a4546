package de.peltetro.lookup

/**
 * Screen-level flags for the main UI. Every flag defaults to false, so a state built with no
 * arguments shows nothing enabled or pending.
 */
data class MainScreenState(
    val enableActivationCodes: Boolean = false,
    val enableNews: Boolean = false,
    val hasUnreadNews: Boolean = false,
    val isLibraryInvalidated: Boolean = false,
    val isPakActivated: Boolean = false,
    val isMigrationInProgress: Boolean = false,
)
