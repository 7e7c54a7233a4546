package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.entity.PakEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for pakEntity rows.
 */
@Dao
interface TagDao {

    @Query("SELECT * FROM pakEntity")
    fun getPaksFlow(): Flow<List<PakEntity>>

    /**
     * Emits null while no row has this name, and re-emits as the table changes.
     */
    @Query("SELECT * FROM pakEntity WHERE name = :name")
    fun getPakFlow(name: String): Flow<PakEntity?>

    @Insert
    suspend fun insertPak(pak: PakEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPaks(pak: Array<out PakEntity>)

    @Query("DELETE FROM pakEntity")
    suspend fun clearPaks()

}
