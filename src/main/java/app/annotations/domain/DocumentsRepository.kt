package app.annotations.domain

import app.annotation.DocumentVersion
import app.annotation.DocumentVersionExtended
import app.annotation.ExtendedLoadingStatus
import app.annotation.Document2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import result2.Result

interface DocumentsRepository {
    suspend fun loadDocumentInfo(documentId: Long): DocumentVersionExtended

    fun observeDocument(documentId: Long): Flow<DocumentVersion?>

    val allDocuments: Flow<List<Document2>>

    suspend fun syncDocuments(): Result<Unit>

    // Versions of all documents that are favorites and fully loaded
    val documentEntries: Flow<List<DocumentVersion>>
        get() = allDocuments.map { documents ->
            documents.flatMap { document ->
                document.versions.filter { it.isFavorite && it.loadingStatus == ExtendedLoadingStatus.Loaded }
            }
        }

    suspend fun markPagesRead(pageIds: List<Long>, read: Boolean)

    fun observePage(pageId: Long): Flow<Document2?>

    suspend fun getPageText(documentId: Long, pageIndex: Int): Result<String?>

    fun observePageIds(documentId: Long, versionId: Long): Flow<List<Long>>

    fun observeDocuments(): Flow<List<DocumentVersion>>

    fun observePageCount(docId: Long): Flow<Int>

    fun addSyncListener(listener: DocumentSyncListener?)

    interface DocumentSyncListener {
        // Returns a Boolean, unlike the other listener callbacks here.
        suspend fun onSyncChanged(inProgress: Boolean): Boolean
    }

    suspend fun savePageIndex(documentId: Long, pageIndex: Int)

    /**
     * Takes the same docId, versionId and pageIndex triple as the download calls.
     */
    fun observeIsCached(
        docId: Long,
        versionId: Long,
        pageIndex: Long
    ): Flow<Boolean>

    fun observeIsReadable(
        docId: Long,
        versionId: Long,
        pageIndex: Long
    ): Flow<Boolean>

    fun observeChapterIds(docId: Long, versionId: Long): Flow<List<Long>>
}
