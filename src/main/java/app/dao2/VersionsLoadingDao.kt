/*
 * Room access to per-version download progress. updateLoadingInfo reads the existing row, or
 * creates one at the end of the queue numbered from getVersionCount. It applies only the fields
 * passed and writes the row back with a replacing insert. getVersions and observeVersions join the
 * rows to pinned versions.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.annotation.ExtendedLoadingStatus
import app.entity.VersionLoadingEntity
import app.entity.VersionWithLoadingInfoEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VersionsLoadingDao {

    @Query("SELECT * FROM VersionLoadingEntity WHERE versionId = :versionId")
    suspend fun getLoadingInfo(versionId: Long): VersionLoadingEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLoadingInfo(loadingInfo: VersionLoadingEntity)

    /**
     * Runs one delete per id inside one transaction; an empty array changes nothing.
     */
    @Transaction
    suspend fun deleteLoadingInfosByIds(versionsIds: LongArray) {
        versionsIds.forEach { versionId ->
            deleteLoadingInfo(versionId)
        }
    }

    @Query("DELETE FROM VersionLoadingEntity WHERE versionId = :versionId")
    suspend fun deleteLoadingInfo(versionId: Long)

    /**
     * Keeps pinned versions whose linked page rows with the given status reach 80 percent of
     * pagesTotal. The test is written as count*100 >= pagesTotal*80 to stay in integers. With
     * pagesTotal 50, 40 rows pass and 39 do not, and a pinned version with pagesTotal 0 always
     * passes.
     */
    @Transaction
    @Query(
        """
        SELECT * FROM VersionLoadingEntity 
        INNER JOIN versionEntity ON VersionLoadingEntity.versionId = versionEntity.versionId 
        WHERE pinned = 1 
        AND (SELECT COUNT(*) 
                FROM pageToVersionEntity 
                WHERE pageToVersionEntity.versionId = VersionLoadingEntity.versionId 
                AND status = :status) * 100 >= (pagesTotal * 80)
        """
    )
    suspend fun getVersions(status: ExtendedLoadingStatus): List<VersionWithLoadingInfoEntity>

    @Transaction
    @Query("SELECT * FROM VersionLoadingEntity INNER JOIN versionEntity ON VersionLoadingEntity.versionId = versionEntity.versionId WHERE pinned = 1")
    fun observeVersions(): Flow<List<VersionWithLoadingInfoEntity>>

    /**
     * The highest queue number in use (the impl reads MAX(number)); null while the queue is
     * empty, so callers fall back to 0.
     */
    @Query("SELECT MAX(number) FROM versionsLoading")
    suspend fun getVersionCount(): Int?

    @Transaction
    suspend fun updateLoadingInfo(
        versionId: Long,
        newIsDataLoaded: Boolean? = null,
        newIsIndexLoaded: Boolean? = null,
        newPagesLoaded: Int? = null,
        newPagesTotal: Int? = null,
        newMediaLoaded: Int? = null,
        newMediaTotal: Int? = null,
        newVersionLoadingInProgress: Boolean? = null
    ) {
        // With queue numbers up to 4 in use, a new entry gets number 5.
        val versionsCount = getVersionCount() ?: 0
        // A missing entry is created at the end of the download queue
        val oldInfo = getLoadingInfo(versionId) ?: VersionLoadingEntity(
            versionId = versionId,
            number = versionsCount + 1
        )
        // Each null argument keeps the stored value, so a call such as updateLoadingInfo(id,
        // newPagesLoaded = 3) changes only pagesLoaded. copy also keeps number, so an existing
        // entry keeps its place in the queue.
        val newInfo = oldInfo.copy(
            isDataLoaded = newIsDataLoaded ?: oldInfo.isDataLoaded,
            isIndexLoaded = newIsIndexLoaded ?: oldInfo.isIndexLoaded,
            pagesLoaded = newPagesLoaded ?: oldInfo.pagesLoaded,
            pagesTotal = newPagesTotal ?: oldInfo.pagesTotal,
            mediaLoaded = newMediaLoaded ?: oldInfo.mediaLoaded,
            mediaTotal = newMediaTotal ?: oldInfo.mediaTotal,
            postSyncInProgress = newVersionLoadingInProgress ?: oldInfo.postSyncInProgress
        )
        // REPLACE overwrites the whole row. The MAX(number) read, the lookup and this write all
        // share the transaction.
        insertLoadingInfo(newInfo)
    }
}
