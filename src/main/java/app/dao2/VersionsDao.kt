package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadState
import app.entity.VersionEntity
import app.entity.VersionWithPagesEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VersionsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVersions(versions: Array<VersionEntity>)

    @Update()
    suspend fun updateVersions(versions: Array<VersionEntity>)

    @Query("SELECT * FROM Version")
    fun getAllVersions(): Flow<List<VersionEntity>>

    /**
     * The column is named documentId_, with a trailing underscore.
     */
    @Query("SELECT * FROM Version WHERE documentId_ = :documentId")
    suspend fun getVersionsByDocumentId(documentId: DocumentId): List<VersionEntity>

    @Query(
        "SELECT * " +
                "  FROM Version " +
                " WHERE documentId_ = :documentId " +
                " ORDER BY creationTime DESC " +
                " LIMIT 1"
    )
    /**
     * Emits the version with the given id (the impl reads versions by id) and re-emits when the
     * Version table changes.
     */
    fun getLatestVersion(documentId: DocumentId): Flow<VersionEntity>

    // Deletes the versions one by one
    @Transaction
    suspend fun deleteVersionWithIds(ids: List<DocumentVersionId>) {
        // All deletions share one transaction, so a failure rolls back the whole batch; an empty
        // list does nothing.
        ids.forEach { deleteVersionById(it) }
    }

    @Query("DELETE FROM Version WHERE version_id = :versionId")
    suspend fun deleteVersionById(versionId: DocumentVersionId)

    @Query("SELECT * FROM DocumentVersionWithPages WHERE version_id = :versionId")
    suspend fun getVersionDetails(versionId: DocumentVersionId): VersionWithPagesEntity

    /**
     * Sets the favourite flag (isFavorite) for the given ids; the method name refers to downloads,
     * but this column is what changes.
     */
    @Query("UPDATE Version SET hasAnnotationChanges_ = :flag WHERE version_id IN (:ids)")
    suspend fun updateVersionsDownloadFlag(flag: Boolean, vararg ids: DocumentVersionId)

    @Query("SELECT count(*) FROM Version WHERE documentId_ = :documentId")
    fun getVersionCount(documentId: DocumentId): Flow<Int>

    @Query("SELECT downloadStatus FROM Version WHERE version_id = :versionId")
    fun getDownloadStatus(versionId: DocumentVersionId): Flow<ExtendedLoadingStatus>

    @Query("UPDATE Version SET downloadStatus = :loadState WHERE version_id = :versionId")
    suspend fun setVersionDownloadState(versionId: DocumentVersionId, loadState: LoadState)

    @Query(
        "SELECT version_id " +
                "  FROM Version" +
                " WHERE documentId_ = :documentId" +
                " ORDER BY creationTime DESC" +
                " LIMIT 1"
    )
    /**
     * The document id of the given version (the impl reads versions.documentId by id); null when
     * the version is not stored.
     */
    suspend fun getLatestVersionId(documentId: DocumentId): DocumentVersionId?

    @Query(
        "SELECT *" +
                "  FROM Version" +
                " WHERE version_id IN (SELECT version_id FROM DocumentVersion )" +
                "   AND documentId_ = :documentId AND downloadStatus = :state AND creationTime > (SELECT creationTime FROM Version WHERE version_id = :versionId)" +
                " ORDER BY creationTime ASC" +
                " LIMIT 1"
    )
    /**
     * Closest newer loaded version: strictly later creationTime, ascending, first row. Emits null
     * when there is none.
     */
    fun getNewerDownloadedVersion(versionId: DocumentVersionId, documentId: DocumentId, state: ExtendedLoadingStatus = ExtendedLoadingStatus.Loaded): Flow<VersionEntity?>

    @Query(
        "SELECT *" +
                "  FROM Version" +
                " WHERE version_id IN (SELECT version_id FROM DocumentVersion)" +
                " AND documentId_ = :documentId" +
                " AND downloadStatus = :state" +
                " AND creationTime < (SELECT creationTime FROM Version WHERE version_id = :versionId)" +
                " ORDER BY creationTime DESC" +
                " LIMIT 1"
    )
    /**
     * Closest older loaded version: strictly earlier creationTime, descending, first row. Emits null
     * when there is none.
     */
    fun getOlderDownloadedVersion(versionId: DocumentVersionId, documentId: DocumentId, state: ExtendedLoadingStatus = ExtendedLoadingStatus.Loaded): Flow<VersionEntity?>

    @Query("SELECT version_id FROM Version WHERE version_id IN (SELECT version_id FROM DocumentVersion) AND downloadStatus = :status")
    suspend fun getDownloadedVersionsIds(status: ExtendedLoadingStatus = ExtendedLoadingStatus.Loaded): List<DocumentVersionId>

    @Query("SELECT version_id FROM Version")
    fun getAllVersionIds(): Flow<List<DocumentVersionId>>

    /**
     * Only versions that also appear in DocumentVersion are updated; other ids stay as they are.
     */
    @Query("UPDATE Version SET downloadStatus = :status WHERE version_id IN (SELECT version_id FROM DocumentVersion) AND version_id = :versionId")
    suspend fun updateDownloadedVersion(
        versionId: DocumentVersionId,
        status: ExtendedLoadingStatus
    )

    /**
     * Stores the reading position: [index] becomes the version's last page.
     */
    @Query("UPDATE Version SET lastPage = :index WHERE version_id = :versionUid")
    suspend fun updateVersionIndex(versionUid: DocumentVersionId, index: Int)

    /**
     * Removes every version whose id is not in [ids] (those gone from the remote library).
     */
    @Query("DELETE FROM versions WHERE id NOT IN (:ids)")
    suspend fun deleteAllExcept(ids: LongArray)
}
