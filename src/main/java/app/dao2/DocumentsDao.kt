package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.annotation.LoadState
import app.entity.DocumentEntity
import app.entity.DocumentWithVersionsAndCategoriesEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for documents and their versions and categories.
 */
@Dao
interface DocumentsDao {

    /**
     * Rows with documentId -1 are left out of this list, which is ordered by id.
     */
    @Transaction
    @Query("SELECT * FROM documentEntity WHERE documentId != -1 ORDER BY documentId")
    fun getDocuments(): Flow<List<DocumentWithVersionsAndCategoriesEntity>>

    @Query("SELECT documentId FROM documentEntity")
    fun getDocumentIds(): Flow<List<Long>>

    @Update
    suspend fun updateDocuments(documents: Array<DocumentEntity>)

    /**
     * Documents whose key already exists are skipped, so existing rows stay unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDocuments(documents: Array<DocumentEntity>)

    /**
     * Deletes each id inside one transaction, so a failure part-way leaves every row in place.
     */
    @Transaction
    suspend fun deleteDocuments(ids: List<Long>) {
        ids.forEach { id ->
            deleteDocumentsPages(id)
        }
    }

    @Transaction
    @Query("SELECT * FROM documentEntity WHERE documentId = :documentId")
    fun getDocument(documentId: Long): Flow<DocumentWithVersionsAndCategoriesEntity>

    /**
     * The return type is non-null, so a missing id cannot be returned as null.
     */
    @Query("SELECT * FROM documentEntity WHERE documentId = :documentId")
    suspend fun getDocuments(documentId: Long): DocumentEntity

    @Query("UPDATE documentEntity SET status = :status WHERE documentId = :documentId")
    suspend fun updateDocumentStatus(documentId: Long, status: LoadState)

    @Query("DELETE FROM documentEntity WHERE documentId = :documentId")
    suspend fun deleteDocumentsPages(documentId: Long)

    /**
     * Empties the documents table; versions, pages and media of the documents go with it through
     * the cascading foreign keys.
     */
    @Query("DELETE FROM documents")
    suspend fun deleteAll()

}
