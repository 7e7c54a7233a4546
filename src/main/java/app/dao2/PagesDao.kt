package app.dao2

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.annotation.LoadState
import app.entity.PageEntity
import app.entity.PageToVersionEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for pages and their links to versions.
 */
@Dao
interface PagesDao {

    @Query("SELECT * FROM pageToVersionEntity WHERE documentId = :documentId")
    suspend fun getPagesVersionsEntity(documentId: Long): List<PageToVersionEntity>

    /**
     * Only versionId filters the count; documentId is accepted but not used by the query.
     */
    @Query("SELECT COUNT(*) FROM pageToVersionEntity WHERE versionId = :versionId")
    fun getPagesVersionsEntityCountFlow(versionId: Long, documentId: Long): Flow<Int>

    @Query("SELECT COUNT(*) FROM pageEntity WHERE documentId = :documentId")
    fun getPagesEntityCountFlow(documentId: Long): Flow<Int>

    @Query("SELECT * FROM pageToVersionEntity WHERE versionId = :versionId")
    suspend fun getPageRelations(versionId: Long): List<PageToVersionEntity>

    @Insert
    suspend fun insertPageToVersion(pageVersionEntity: PageToVersionEntity)

    @Query("SELECT pageId FROM pageToVersionEntity WHERE pageToVersionEntity.versionId = :versionId AND pageToVersionEntity.pageNumber = :pageNumber")
    suspend fun getPageIdByNumber(versionId: Long, pageNumber: Int): Long?

    /**
     * Pages are inserted before their version links in one transaction; rows already there (a
     * resumed download, a page another version shares) are kept as they are.
     */
    @Transaction
    suspend fun insertPagesAndRelations(pages: List<PageEntity>, pagesVersions: List<PageToVersionEntity>) {
        insertPages(pages)
        insertPagesToVersions(pagesVersions)
    }

    @Query("SELECT pageId FROM pageToVersionEntity WHERE versionId = :versionId AND pageToVersionEntity.pageId = :pageId")
    fun getPagesVersionIdForVersion(pageId: Long, versionId: Long): Flow<List<Long>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPages(pages: List<PageEntity>)

    @Query("UPDATE pageEntity SET status = :status WHERE pageId = :pageId")
    suspend fun updatePageStatus(pageId: Long, status: LoadState)

    /**
     * The return type is non-null, so a missing page cannot be returned as null.
     */
    @Query("SELECT status FROM pageEntity WHERE pageId = :pageId")
    suspend fun getPageStatus(pageId: Long): LoadState

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPagesToVersions(links: List<PageToVersionEntity>)

    /**
     * Removes the document's pageEntity rows (their version links go with them).
     */
    @Query("DELETE FROM pageEntity WHERE documentId = :documentId")
    suspend fun deleteDocumentPages(documentId: Long)

    @Query("DELETE FROM pageEntity")
    suspend fun clearPages()

    /**
     * Puts pages left in [from] by a stopped download back to [to], so they are fetched again.
     */
    @Query("UPDATE pages SET loadingStatus = :to WHERE loadingStatus = :from")
    suspend fun resetInProgress(from: LoadState = LoadState.IN_PROGRESS, to: LoadState = LoadState.NONE)

    @Delete
    suspend fun deleteRelation(relation: PageToVersionEntity)

    /**
     * The version links of one page; empty once no version uses the page.
     */
    @Query("SELECT * FROM pageToVersion WHERE pageId = :pageId")
    suspend fun getRelations(pageId: Long): List<PageToVersionEntity>

    @Query("DELETE FROM pages WHERE id = :pageId")
    suspend fun deletePage(pageId: Long)

    /**
     * Counts the pages of the version whose status is [status].
     */
    @Query("SELECT COUNT(*) FROM pageToVersion INNER JOIN pages ON pages.id = pageToVersion.pageId WHERE versionId = :versionId AND loadingStatus = :status")
    fun observeLoadedPagesCount(versionId: Long, status: LoadState = LoadState.LOADED): Flow<Int>


    /**
     * Ids of the pages of userVersionId that otherUserVersionId does not hold.
     */
    @Query("SELECT pageId FROM pageToVersion WHERE versionId = :userVersionId AND pageId NOT IN (SELECT pageId FROM pageToVersion WHERE versionId = :otherUserVersionId)")
    fun observeMissingPageIds(userVersionId: Long, otherUserVersionId: Long): Flow<List<Long>>
}
