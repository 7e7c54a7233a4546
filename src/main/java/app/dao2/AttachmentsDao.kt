/*
 * Reads, stores and deletes rows of the StatisticsRecord table as StatisticsRecordEntity; inserts
 * replace rows whose key collides, and deletes match on the id column.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.entity.StatisticsRecordEntity

@Dao
interface AttachmentsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttachmentEntities(vararg attachments: StatisticsRecordEntity)

    @Query("DELETE FROM StatisticsRecord WHERE id IN (:ids)")
    suspend fun deleteAttachmentsByIds(ids: LongArray)

    @Query("SELECT * FROM StatisticsRecord")
    suspend fun getAllAttachmentEntities(): List<StatisticsRecordEntity>

}
