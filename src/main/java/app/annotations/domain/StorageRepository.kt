/*
 * Declares News2 file storage: observing, looking up, deleting and locating files by id, and
 * reading or setting a SyncState held as a StateFlow.
 */
package app.annotations.domain

import app.annotation.News2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import java.io.File
import result2.Result

interface StorageRepository {
    fun observeFiles(): Flow<List<News2>>

    fun observeStorage(): StateFlow<SyncState>

    /**
     * The Int is the number of news items to keep.
     */
    suspend fun deleteFilesOfType(category: Int): Result<Unit>

    suspend fun getFile(id: Long): News2?

    suspend fun updateStorage(state: SyncState)

    suspend fun deleteFile(id: Long)

    fun getLocalFile(id: Long): File
}
