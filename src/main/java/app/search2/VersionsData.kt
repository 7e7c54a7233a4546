package app.search2

import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended

/**
 * Aggregates [DocumentVersionExtended] & [DocumentVersionData] maps for search operations.
 *
 * @property versionsMap Extended document version metadata indexed by a version identifier.
 * @property versionDataMap Additional version data indexed by a identifier.
 */
data class VersionsData(
    val versionsMap: Map<Long, DocumentVersionExtended>,
    val versionDataMap: Map<Long, DocumentVersionData>
)
