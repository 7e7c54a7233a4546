/*
 * Room access to download records: Flows for all, active and per-version downloads, and suspend
 * calls that upsert them or delete them by mediaId.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.annotation.DownloadStatus
import app.entity.MediaLibraryDownloadEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadsDao {

    @Query("SELECT * FROM downloadEntity")
    fun getDownloadsFlow(): Flow<List<MediaLibraryDownloadEntity>>

    @Query("DELETE FROM downloadEntity WHERE mediaId IN (:downloadIds)")
    suspend fun deleteDownloads(vararg downloadIds: Long)

    @Query("SELECT COUNT(*) FROM downloadEntity WHERE status = :status")
    fun getActiveDownloadsCount(status: DownloadStatus = DownloadStatus.IN_PROGRESS): Flow<Int>

    /**
     * Active means status IN_PROGRESS unless another status is passed; the chainRequestOrder sort
     * gives the queue order.
     */
    @Query("SELECT * FROM downloadEntity WHERE status = :status ORDER BY chainRequestOrder")
    fun getActiveDownloads(status: DownloadStatus = DownloadStatus.IN_PROGRESS): Flow<List<MediaLibraryDownloadEntity>>

    /**
     * REPLACE deletes a conflicting row and inserts the new one, so sending a download again
     * overwrites its stored status.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDownloads(downloadEntities: Array<MediaLibraryDownloadEntity>)

    @Query("SELECT * FROM downloadEntity WHERE versionId = :versionId ORDER BY VERSION DESC")
    fun getVersionDownloads(versionId: Long): Flow<List<MediaLibraryDownloadEntity>>

}
