/*
 * Room access to SearchHistoryEntity rows: a Flow of all rows, replacing inserts, updates and
 * deletion by documentId.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.entity.SearchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ListingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertListings(listings: Array<SearchHistoryEntity>)

    @Update
    suspend fun updateListings(searchHistoryEntities: Array<SearchHistoryEntity>)

    @Query("DELETE FROM searchHistoryEntity WHERE documentId IN ( :searchHistoryIds )")
    suspend fun deleteListings(searchHistoryIds: LongArray)

    @Query("SELECT * FROM searchHistoryEntity")
    fun getListings(): Flow<List<SearchHistoryEntity>>

}
