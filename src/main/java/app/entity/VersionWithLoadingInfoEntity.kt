/*
 * Pairs a progress row with its version row, matched on versionId, for queries that need both.
 */
package app.entity

import androidx.room.Embedded
import androidx.room.Relation

data class VersionWithLoadingInfoEntity(
    @Embedded
    val loadingInfo: VersionLoadingEntity,
    @Relation(entity = VersionEntity::class, parentColumn = "versionId", entityColumn = "versionId")
    val version: VersionEntity
)
