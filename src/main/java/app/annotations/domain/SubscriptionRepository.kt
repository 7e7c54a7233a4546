/*
 * Declares access to a product's media tree: checking and loading the tree, searching nodes,
 * fetching file metadata and ids, and downloading or deleting SearchItem.FileItem entries, with
 * download progress observed as MediaFileDownload flows.
 */
package app.annotations.domain

import app.annotation.FileNode
import app.annotation.MediaFileDownload
import app.annotation.MediaTree
import app.annotation.SearchItem
import kotlinx.coroutines.flow.Flow
import result2.Result

interface SubscriptionRepository {
    suspend fun getFileMetadata(productId: Long, documentId: Long): Result<SearchItem>
    suspend fun restorePurchases(productId: Long)
    suspend fun deleteFile(item: SearchItem.FileItem)
    suspend fun treeExists(productId: Long): Result<Boolean>
    suspend fun search(productId: Long, nodeId: String): Result<List<FileNode>>
    /**
     * The argument order is document id then product id, the reverse of getFileMetadata.
     */
    suspend fun getFolderTeaser(documentId: Long, productId: Long): Result<String>
    suspend fun getFileId(productId: Long, cacheKey: String): Result<Long>
    fun getMediaFileDownload(documentId: Long): Flow<MediaFileDownload?>
    fun getMediaFileDownloads(): Flow<List<MediaFileDownload>>
    suspend fun getTree(documentId: Long): Result<MediaTree>
    fun dismissOffer(productId: Long)
    /**
     * Returns a Long directly rather than a Result, unlike the lookups above.
     */
    suspend fun downloadFile(item: SearchItem.FileItem, productId: Long): Long
}
