package app.annotations.domain

import app.annotation.News2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import java.io.File
import result2.Result

interface StorageRepository {
    fun observeCachedFiles(): Flow<List<News2>>

    /**
     * Null means no cache state is available.
     */
    val cacheState: StateFlow<SyncState?>

    /**
     * The category is an Int code selecting which cached files to delete.
     */
    suspend fun deleteCacheByType(category: Int): Result<Unit>

    suspend fun getStoredFile(id: Long): News2?

    suspend fun saveStoredFile(state: SyncState?)

    suspend fun deleteStoredFile(id: Long)

    fun getLocalStoragePath(id: Long): File
}
