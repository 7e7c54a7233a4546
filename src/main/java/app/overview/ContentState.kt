/*
 * Immutable snapshot pairing a document, its version and optional version data with the view mode,
 * overview mode, filter flag and media availability.
 */
package app.overview

import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotation.Document2
import app.annotations.data.TriState
import app.settings.ViewMode

data class ContentState(
    val document: Document2,
    val version: DocumentVersionExtended,
    val versionData: DocumentVersionData?,
    val annotationsAppearance: ViewMode,
    val overviewModeState: OverviewModeState,
    val isAnnotationsFilterActive: Boolean,
    val mediaExists: TriState,
) {
    val versionLabel = version.titleShort
    /**
     * False when versionData or its tocElements is null, and when the list is empty.
     */
    val hasAnnotations = versionData?.tocElements?.isNotEmpty() ?: false
}
