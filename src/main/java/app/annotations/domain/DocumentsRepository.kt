/*
 * Declares reading access to documents, their versions and pages, along with read-state marking,
 * page position saving and syncing reported through a listener. Page-level flows are keyed by a
 * version id and document id pair, and observeDocumentEntries is derived from observePages rather
 * than declared separately.
 */
package app.annotations.domain

import app.annotation.DocumentVersion
import app.annotation.DocumentVersionExtended
import app.annotation.ExtendedLoadingStatus
import app.annotation.Document2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import result2.Result

interface DocumentsRepository {
    /**
     * Plain nullable return instead of a Result, so callers must handle null.
     */
    suspend fun loadDocumentInfo(documentId: Long): DocumentVersionExtended?

    fun observeDocument(documentId: Long): Flow<DocumentVersion?>

    fun observePages(): Flow<List<Document2>>

    suspend fun syncDocuments(): Result<Unit>

    // Versions of all documents that are favorites and fully loaded
    fun observeDocumentEntries(): Flow<List<DocumentVersion>> =
        observePages().map { documents ->
            documents.flatMap { document ->
                document.versions.filter { it.isFavorite && it.loadingStatus == ExtendedLoadingStatus.Loaded }
            }
        }

    suspend fun markPagesRead(pageIds: List<Long>, isRead: Boolean)

    fun observePage(pageId: Long): Flow<Document2?>

    suspend fun getPageText(documentId: Long, pageIndex: Int): Result<String?>

    fun observePageIds(versionId: Long, docId: Long): Flow<List<Long>>

    fun observeAllDocuments(): Flow<List<DocumentVersion>>

    fun observePageCount(docId: Long): Flow<Int>

    /**
     * The listener parameter is nullable, so null is accepted.
     */
    fun addSyncListener(listener: DocumentSyncListener?)

    interface DocumentSyncListener {
        // The callback must return a Boolean for each change of the in-progress flag.
        suspend fun onSyncChanged(inProgress: Boolean): Boolean
    }

    suspend fun savePageIndex(documentId: Long, pageIndex: Int)

    /**
     * Takes the version id first, then its document id and the page id.
     */
    fun observeIsCached(
        versionId: Long,
        docId: Long,
        pageId: Long
    ): Flow<Boolean>

    /**
     * Same argument order as observeIsCached: version id, then document id, then page id.
     */
    fun observeIsReadable(
        versionId: Long,
        docId: Long,
        pageId: Long
    ): Flow<Boolean>

    fun observeChapterIds(versionId: Long, docId: Long): Flow<List<Long>>
}
