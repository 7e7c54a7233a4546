/*
 * Reads, watches and wholesale-replaces the stored social-network providers through Room.
 * replaceAll combines the delete and insert queries into one transaction.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.entity.SocialNetworkEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for the social-network providers offered at login.
 */
@Dao
interface SocialNetworksDao {

    @Query("SELECT * FROM social_networks")
    fun observeSocialNetworks(): Flow<List<SocialNetworkEntity>>

    /**
     * Emits null while no row has that id.
     */
    @Query("SELECT * FROM social_networks WHERE id = :id")
    fun observeById(id: Long): Flow<SocialNetworkEntity?>

    @Query("DELETE FROM social_networks WHERE id NOT IN (:ids)")
    suspend fun deleteNotIn(ids: LongArray)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<SocialNetworkEntity>)

    /**
     * Stores [entities] as the whole list; the row of [keepId] (the reader's own provider) stays
     * even when the new list no longer names it.
     */
    @Transaction
    suspend fun replaceAll(entities: List<SocialNetworkEntity>, keepId: Long?) {
        // With entities 1 and 2 and keepId 9, rows other than 1, 2 and 9 are deleted, then 1 and 2
        // are inserted or replaced. A null keepId adds nothing. Delete runs before insert inside
        // one transaction, so observers never see a half-replaced list.
        val ids = entities.map { it.id } + listOfNotNull(keepId)
        deleteNotIn(ids.toLongArray())
        insertAll(entities)
    }
}
