/*
 * Stores download progress for one version, keyed by that version's id. The foreign key with
 * CASCADE means deleting a version row also deletes its progress row, and a progress row cannot be
 * inserted for a version that is not stored.
 */
package app.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import app.annotation.VersionLoadingInfo

@Entity(
    tableName = "version_loading_info",
    foreignKeys = [
        ForeignKey(
            entity = VersionEntity::class,
            parentColumns = ["versionId"],
            childColumns = ["versionId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["versionId"], unique = true)]
)
/**
 * Every field but versionId has a default, so a row built from the id alone reads as nothing
 * loaded, zero of zero pages and media.
 */
data class VersionLoadingEntity(
    @PrimaryKey
    val versionId: Long,
    val isDataLoaded: Boolean = false,
    val isIndexLoaded: Boolean = false,
    val pagesLoaded: Int = 0,
    val pagesTotal: Int = 0,
    val mediaLoaded: Int = 0,
    val mediaTotal: Int = 0,
    val postSyncInProgress: Boolean = false,
    val number: Int = 0
) {
    /**
     * A plain field-for-field copy, so the model's loaded and total counts are exactly what was
     * stored.
     */
    fun toDto(): VersionLoadingInfo = VersionLoadingInfo(
        versionId = versionId,
        isDataLoaded = isDataLoaded,
        isIndexLoaded = isIndexLoaded,
        pagesLoaded = pagesLoaded,
        pagesTotal = pagesTotal,
        mediaLoaded = mediaLoaded,
        mediaTotal = mediaTotal,
        postSyncInProgress = postSyncInProgress,
        number = number,
    )
}
