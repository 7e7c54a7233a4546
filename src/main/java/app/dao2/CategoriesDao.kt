/*
 * Room data access for categories and their links to documents: reads come back as Flows that emit
 * again when the queried tables change, and writes are suspend calls. saveUserCategories shows the
 * intended write order: deleteUserCategories clears a document's links, then insertCategoryLinks
 * adds the new set, both in one transaction.
 */
package app.dao2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.entity.CategoryEntity
import app.entity.CategoryLink
import app.entity.CategoryNameToDocumentIdRelation
import app.entity.DocumentWithVersionsAndCategoriesEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoriesDao {

    @Query("SELECT categoryId FROM categoryToDocumentEntity WHERE documentId = :documentId")
    fun getCategoryIds(documentId: Long): Flow<List<Long>>

    /**
     * Replaces the document's whole category set instead of merging into it. Because both steps
     * share one transaction, a getCategoryIds observer never sees the cleared state. An empty list
     * just removes every link of the document.
     */
    @Transaction
    suspend fun saveUserCategories(documentId: Long, categories: List<Long>) {
        deleteUserCategories(documentId)

        val links = categories.map { categoryId ->
            CategoryLink(
                categoryId = categoryId,
                documentId = documentId
            )
        }.toTypedArray()

        // The array is spread into the vararg insert. A link that hits a uniqueness conflict is
        // skipped by IGNORE instead of failing the transaction.
        insertCategoryLinks(*links)
    }

    @Query("SELECT * FROM categoryEntity")
    fun getAllCategories(): Flow<List<CategoryEntity>>

    @Transaction
    @Query(
        """
        SELECT * FROM categoryEntity 
        WHERE categoryId IN (
            SELECT categoryId 
            FROM DocumentToCategoryEntity 
            WHERE documentId = :documentId
        )
    """
    )
    fun getDocumentCategories(documentId: Long): Flow<List<DocumentWithVersionsAndCategoriesEntity>>

    @Query("SELECT * FROM categoryEntity WHERE categoryId = :categoryId")
    fun getCategory(categoryId: Long): Flow<CategoryEntity?>

    /**
     * Starts from documentEntity with left joins, so a document with no category still yields one
     * row with a null category_title. A document with three categories yields three rows.
     */
    @Transaction
    @Query(
        """
        SELECT categoryEntity.title AS category_title
                    , documentEntity.documentId AS document_documentId
        FROM documentEntity  
        LEFT JOIN categoryToDocumentEntity ON documentEntity.documentId = categoryToDocumentEntity.documentId
        LEFT JOIN categoryEntity ON categoryToDocumentEntity.categoryId = categoryEntity.categoryId
    """
    )
    fun getCategoryLinks(): Flow<List<CategoryNameToDocumentIdRelation>>

    @Query("DELETE FROM categoryToDocumentEntity WHERE documentId = :documentId")
    suspend fun deleteUserCategories(documentId: Long)

    @Transaction
    @Query(
        """
        SELECT * FROM categoryEntity 
        WHERE categoryId IN (
            SELECT categoryId 
            FROM DocumentToCategoryEntity 
            INNER JOIN documentEntity ON DocumentToCategoryEntity.documentId = documentEntity.documentId 
            WHERE status = :status
        )
    """
    )
    fun getUserCategories(): Flow<List<CategoryEntity>>

    @Query("DELETE FROM categoryEntity WHERE categoryId IN (:ids)")
    suspend fun deleteCategoriesByIds(vararg ids: Long)

    @Query("DELETE FROM categoryToDocumentEntity WHERE documentId IN (:remoteIds)")
    suspend fun deleteDocumentCategories(vararg remoteIds: Long)

    @Query("DELETE FROM categoryEntity")
    suspend fun deleteAllCategories()

    /**
     * Returns a list because the query does not assume names are unique; an unknown name gives an
     * empty list.
     */
    @Query("SELECT categoryId FROM categoryEntity WHERE name = :name")
    suspend fun findIdsByName(name: String): List<Long>

    @Query("SELECT COUNT(*) FROM categoryEntity")
    suspend fun countCategories(): Int?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCategoryLinks(vararg links: CategoryLink)

    /**
     * Removes every document link that points at any of the given categoryIds, whichever document
     * holds it.
     */
    @Query("DELETE FROM categoryToDocumentEntity WHERE categoryId IN (:categoryIds)")
    suspend fun deleteLinksForDocuments(vararg categoryIds: Long)

    @Query("UPDATE categoryEntity SET name = :name WHERE categoryId = :categoryId")
    suspend fun updateCategoryName(categoryId: Long, name: String)

    /**
     * IGNORE skips rows whose key already exists. insertCategoriesReturningIds uses ABORT instead:
     * it throws on such a conflict and otherwise returns the new row ids in input order.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCategories(categories: Array<CategoryEntity>)

    /**
     * Null when no category has that name.
     */
    @Query("SELECT * FROM categoryEntity WHERE name = :name")
    suspend fun findCategoryByName(name: String): CategoryEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertCategoriesReturningIds(categories: Array<CategoryEntity>): List<Long>

    @Query("SELECT * FROM categoryEntity")
    fun observeCategories(): Flow<List<CategoryEntity>>
}
