/*
 * Room access to media rows and their MediaKey links to versions. insertMediaAndRelations writes
 * media before links in one transaction, and getMediaForVersion reads back through the link table.
 * The delete calls remove single rows, single links or the whole media table.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.annotation.LoadState
import app.entity.MediaEntity
import app.entity.MediaKey

@Dao
interface MediaDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMediaRelations(links: List<MediaKey>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDocumentToMediaEntity(link: MediaKey)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMedia(links: List<MediaEntity>)

    @Query("UPDATE mediaEntity SET status = :status WHERE mediaId = :mediaId")
    suspend fun updateMediaState(mediaId: Long, status: LoadState)

    @Query("SELECT * FROM mediaEntity WHERE mediaId = :mediaId")
    suspend fun getMedia(mediaId: Long): MediaEntity

    /**
     * Media rows go in before the links that name them; if either insert throws, the transaction
     * commits neither. Both inserts skip rows that are already present.
     */
    @Transaction
    suspend fun insertMediaAndRelations(documents: List<MediaEntity>, relations: List<MediaKey>) {
        insertMedia(documents)
        insertMediaRelations(relations)
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMedia(link: MediaEntity)

    @Query("SELECT * FROM documentsToMediaEntity WHERE versionId = :versionId")
    suspend fun getDocumentsToMedia(versionId: Long): List<MediaKey>

    @Query("DELETE FROM mediaEntity")
    suspend fun deleteMedia()

    /**
     * Joins through documentsToMediaEntity, so a media row with no link to the version is left
     * out.
     */
    @Query("SELECT mediaEntity.* FROM mediaEntity INNER JOIN documentsToMediaEntity ON mediaEntity.mediaId = documentsToMediaEntity.mediaId WHERE versionId = :versionId")
    suspend fun getMediaForVersion(versionId: Long): List<MediaEntity>

    @Delete
    suspend fun deleteMedia(media: MediaEntity)

    /**
     * Puts media left in [from] by a stopped download back to [to], so they are fetched again.
     */
    @Query("UPDATE media SET loadingStatus = :to WHERE loadingStatus = :from")
    suspend fun resetInProgress(from: LoadState = LoadState.IN_PROGRESS, to: LoadState = LoadState.NONE)

    @Delete
    suspend fun deleteRelation(relation: MediaKey)

    /**
     * The version links of one media file; empty once no version uses it.
     */
    @Query("SELECT * FROM mediaToVersion WHERE mediaId = :mediaId")
    suspend fun getRelations(mediaId: Long): List<MediaKey>
}
