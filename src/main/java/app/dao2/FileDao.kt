/*
 * Room access to NewsEntity rows in newsEntity, keyed by documentId: a Flow of all rows, lookup of
 * one row, replacing inserts and bulk deletion.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.entity.NewsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FileDao {

    @Query("SELECT * FROM newsEntity")
    fun getFiles(): Flow<List<NewsEntity>>

    @Query("DELETE FROM newsEntity WHERE documentId IN (:fileIds)")
    suspend fun deleteFiles(fileIds: LongArray)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFiles(newsEntities: Array<NewsEntity>)

    /**
     * Null when no row has that documentId.
     */
    @Query("SELECT * FROM newsEntity WHERE documentId = :id")
    suspend fun getFile(id: Long): NewsEntity?
}
