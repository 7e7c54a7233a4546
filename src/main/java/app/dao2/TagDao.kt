/*
 * Room access to the paks table, matching single rows by their code column.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.entity.PakEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for the paks table (activation codes).
 */
@Dao
interface TagDao {

    @Query("SELECT * FROM paks")
    fun getTags(): Flow<List<PakEntity>>

    @Query("SELECT * FROM paks WHERE code = :name")
    fun getTagByName(name: String): Flow<PakEntity?>

    /**
     * With no conflict strategy Room aborts, so inserting an existing key throws; insertTags uses
     * REPLACE and overwrites instead.
     */
    @Insert
    suspend fun insertTag(pak: PakEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTags(pak: Array<out PakEntity>)

    @Query("DELETE FROM paks")
    suspend fun deleteAllTags()

    @Query("DELETE FROM paks WHERE code = :name")
    suspend fun deleteTag(name: String)

}
