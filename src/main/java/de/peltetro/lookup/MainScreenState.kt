/*
 * An immutable set of main-screen flags for feature support, badges, a migration notice and
 * statistics; each flag defaults to false.
 */
package de.peltetro.lookup

data class MainScreenState(
    val supportsActivationCodes: Boolean = false,
    val supportsAnnotationFolderImport: Boolean = false,
    val showNewFolderBadge: Boolean = false,
    val showMigrationNotice: Boolean = false,
    val showNewsBadge: Boolean = false,
    val statisticsActive: Boolean = false,
)
