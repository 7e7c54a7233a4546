/*
 * Keeps a media library's server data and its local file downloads in one repository. Tree,
 * search, metadata, teaser and id calls go through MediaApi with a version token. Loaded trees are
 * cached per id until dismissOffer clears them. Downloads are queued in the Android
 * DownloadManager and recorded in DownloadsDao. A coroutine started at construction polls
 * DownloadManager for each active record, once a second while any are active, and writes back
 * progress, success or failure, or drops records the manager no longer knows.
 */
package app.annotations.data

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.os.Environment
import androidx.core.net.toUri
import app.annotation.DownloadStatus
import app.annotation.FileNode
import app.annotation.MediaFileDownload
import app.annotation.MediaTree
import app.annotation.SearchItem
import app.annotations.domain.CredentialStore
import app.annotations.domain.SubscriptionRepository
import app.annotations.domain.TranslationRepository
import app.dao2.DownloadsDao
import app.entity.MediaLibraryDownloadEntity
import app.remote.dto.MediaLibrarySearchResultDTO
import annotation.request.MediaLibrarySearchRequestBody
import annotations.converters.StoragePaths
import api.auth.MediaApi
import auth2.AuthorizationManager
import auth2.RequestTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result2.Result
import result2.toSuccess
import java.io.File
import java.util.Date

/**
 * coroutineScope is used only at construction to launch the progress poller, so polling lasts only
 * as long as that scope stays active.
 */
class MediaLibraryRepositoryImpl(
    private val mediaApi: MediaApi,
    private val apiRoot: String,
    private val mediaLibraryDownloadsDao: DownloadsDao,
    private val context: Context,
    private val apiTokensRepository: CredentialStore,
    private val registrationRepository: TranslationRepository,
    coroutineScope: CoroutineScope,
) : SubscriptionRepository {

    /**
     * The !! makes construction fail at once if the system returns no DownloadManager service.
     */
    private val downloadManager = context.getSystemService(DownloadManager::class.java)!!

    // Ticks every second while downloads are active, once otherwise.
    private val downloadsAwareTickerFlow: Flow<Unit> = mediaLibraryDownloadsDao
        .getActiveDownloadsCount()
        .distinctUntilChanged()
        .flatMapLatest { count ->
            if (count != 0) {
                 // While the active count is non-zero, this loop emits a tick every second.
                 // flatMapLatest cancels the loop as soon as the count changes, and
                 // distinctUntilChanged keeps repeated equal counts from restarting it.
                 flow {
                     while (true) {
                         emit(Unit)
                         delay(1000)
                     }
                 }
            } else {
                // When the count drops to zero, this single tick triggers one last pass over the
                // active downloads.
                flow { emit(Unit) }
            }
        }

    /**
     * Properties declared above this block are already assigned when the poller is launched.
     * treeCache is declared below, but the poller never reads it.
     */
    init {
        performPeriodicDownloadsProgressUpdate(coroutineScope)
    }

    // Cache of loaded media trees by id
    private val treeCache = mutableMapOf<Long, MediaTree?>()

    private fun performPeriodicDownloadsProgressUpdate(scope: CoroutineScope) {
        scope.launch {
            downloadsAwareTickerFlow.collect {
                // Each tick reads a fresh snapshot of active rows with first() instead of keeping
                // a subscription, then reconciles the rows one by one.
                val downloads = mediaLibraryDownloadsDao.getActiveDownloads().first()
                downloads.forEach { download ->
                    retrieveVersionStatus(downloadManager, download.toDto())
                }
            }
        }
    }

    private suspend fun deleteDownloadsById(ids: LongArray) {
        mediaLibraryDownloadsDao.deleteDownloads(*ids)
    }

    /**
     * Reconciles one record with DownloadManager on the IO dispatcher. The cursor is closed on
     * both paths before anything is written to the DAO.
     */
    private suspend fun retrieveVersionStatus(
        downloadManager: DownloadManager,
        download: MediaFileDownload
    ) = withContext(Dispatchers.IO) {
        val query = DownloadManager.Query().apply { setFilterById(download.downloadId) }
        val cursor = downloadManager.query(query)

        // An empty cursor means DownloadManager no longer has this id, so the record and any file
        // at its path are removed instead of updated.
        if (cursor.count == 0) {
            cursor.close()
            removeDownloadAndFile(download)
            return@withContext
        }

        cursor.moveToFirst()

        val bytesDownloaded = cursor.getIntColumn(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)

        val status = cursor.getStatusColumn()
        val updatedDownload = when (status) {
            DownloadManager.STATUS_SUCCESSFUL -> {
                val localUri =
                    cursor.stringValue(DownloadManager.COLUMN_LOCAL_URI)
                // Success marks the download complete at its full size. The real file path is
                // taken from the manager's local URI, and the stored path is kept if that URI has
                // no path.
                download.copy(
                    downloadedKb = download.totalSizeKb,
                    path = localUri.toUri().path ?: download.path,
                    status = DownloadStatus.SUCCESS
                )
            }

            DownloadManager.STATUS_FAILED -> {
                // Only the status changes, so the last recorded progress stays as it was.
                download.copy(status = DownloadStatus.ERROR)
            }

            else -> {
                // Pending, running and paused downloads keep their status and only refresh
                // progress, in units of 1000 bytes: 2,500,000 bytes gives 2500.
                download.copy(
                    downloadedKb = (bytesDownloaded / 1000)
                )
            }
        }

        cursor.close()
        insertDownloads(arrayOf(updatedDownload))
    }

    private fun Cursor.getStatusColumn(): Int {
        return getIntColumn(DownloadManager.COLUMN_STATUS)
    }

    private fun Cursor.stringValue(name: String): String {
        return getString(getColumnIndexOrThrow(name))
    }

    /**
     * Converts each record to its entity form before handing the whole batch to the DAO in one
     * call.
     */
    private suspend fun insertDownloads(downloads: Array<MediaFileDownload>) {
        mediaLibraryDownloadsDao.insertDownloads(downloads.map { MediaLibraryDownloadEntity.fromDto(it) }
            .toTypedArray())
    }

    private suspend fun buildSearchMediaItems(
        mediaTree: MediaTree,
        data: List<MediaLibrarySearchResultDTO>
    ): List<FileNode> = withContext(Dispatchers.Default) {
        // Each search result maps to the first node found depth-first whose id matches: files by
        // mediaFileId, folders by nodeId. Results with no match are dropped, the output follows
        // the order of the results, and two results that match the same node add it twice.
        val result = mutableListOf<FileNode>()
        data.forEach { searchResult ->
            val searchMediaItem = findMediaItem(mediaTree.items) { mediaItem ->
                when (mediaItem) {
                    is FileNode.File2 -> mediaItem.id == searchResult.mediaFileId
                    is FileNode.Folder -> mediaItem.id == searchResult.nodeId
                }
            }
            if (searchMediaItem != null) {
                result.add(searchMediaItem)
            }
        }
        result
    }

    /**
     * Removes the job from DownloadManager, deletes the file at the stored path if it exists, then
     * deletes the DAO row keyed by the download id.
     */
    private suspend fun removeDownloadAndFile(download: MediaFileDownload) {
        downloadManager.remove(download.downloadId)
        val file = File(download.path)
        if (file.exists()) {
            file.delete()
        }
        deleteDownloadsById(longArrayOf(download.downloadId))
    }

    /**
     * Searches [items] and the children of their folders depth-first for the first item matching [predicate].
     */
    private fun findMediaItem(items: List<FileNode>, predicate: (FileNode) -> Boolean): FileNode? {
        // Each item is tested before its children, so a matching folder wins over matching
        // descendants. The result is null when nothing matches, including for an empty list.
        for (item in items) {
            if (predicate(item)) return item
            if (item is FileNode.Folder) {
                findMediaItem(item.children, predicate)?.let { return it }
            }
        }
        return null
    }

    private fun Cursor.getIntColumn(columnName: String): Int {
        return getInt(getColumnIndexOrThrow(columnName))
    }

    override suspend fun getFolderTeaser(
        documentId: Long,
        productId: Long
    ): Result<String> {
        // The product id goes in as the request argument and the document id in the version token.
        // On success, only the teaser text is kept.
        return when (val result = mediaApi.getFolderTeaser(productId, RequestTag.VersionToken(documentId))) {
            is Result.Success -> Result.Success(result.value.teaser)
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * Emits the first stored record for the id, or null when there is none.
     */
    override fun getMediaFileDownload(documentId: Long): Flow<MediaFileDownload?> =
        mediaLibraryDownloadsDao.getVersionDownloads(documentId).map { it.firstOrNull()?.toDto() }

    override suspend fun getFileMetadata(
        productId: Long,
        documentId: Long
    ): Result<SearchItem> {
        // first() throws NoSuchElementException if the successful response holds an empty list.
        return when (val result =
            mediaApi.getFileMetadata(documentId.toString(), RequestTag.VersionToken(productId))) {
            is Result.Success -> Result.Success(result.value.first().toMediaFile())
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * Loads the media tree, served from the cache when present.
     */
    override suspend fun getTree(documentId: Long): Result<MediaTree> {
        // A null entry, as left by dismissOffer, counts as a miss and forces a reload from the
        // server.
        treeCache[documentId]?.let { return it.toSuccess() }

        return when (val result =
            mediaApi.getTree(RequestTag.VersionToken(documentId))) {
            is Result.Success -> {
                // Nodes that toFileNode maps to null are dropped, and modifiedAt is read by Date
                // as epoch milliseconds.
                val fileNodes = result.value.tree.mapNotNull {
                    it.toFileNode()
                }
                val tree = MediaTree(fileNodes, Date(result.value.modifiedAt))
                // Only successful loads are cached. Errors are returned without caching, so the
                // next call retries the request.
                treeCache[documentId] = tree
                Result.Success(tree)
            }

            is Result.Error -> Result.Error(result.error)
        }
    }

    override suspend fun search(
        productId: Long,
        nodeId: String
    ): Result<List<FileNode>> {
        // The search runs first, then the tree is loaded, possibly from the cache. An error from
        // either step returns at once with no partial result.
        val nodes = when (val result = mediaApi.searchMediaLibrary(
            MediaLibrarySearchRequestBody(nodeId),
            RequestTag.VersionToken(productId)
        )) {
            is Result.Success -> result.value
            is Result.Error -> return Result.Error(result.error)
        }
        val tree = when (val result = getTree(productId)) {
            is Result.Success -> result.value
            is Result.Error -> return Result.Error(result.error)
        }
        val result = buildSearchMediaItems(tree, nodes)
        return Result.Success(result)
    }

    /**
     * Resolves the id of the file identified by [cacheKey].
     */
    override suspend fun getFileId(
        productId: Long,
        cacheKey: String
    ): Result<Long> {
        return when (val result =
            mediaApi.getFileId(cacheKey, RequestTag.VersionToken(productId))) {
            is Result.Success -> Result.Success(result.value.id)
            is Result.Error -> Result.Error(result.error)
        }
    }

    override fun dismissOffer(productId: Long) {
        // Stores null instead of removing the key, and getTree treats both the same way.
        treeCache[productId] = null
    }

    override suspend fun downloadFile(
        item: SearchItem.FileItem,
        productId: Long
    ): Long {
        // Builds a DownloadManager request with auth headers, enqueues it, and records it as in
        // progress at 0 so the poller starts tracking it. The returned value is the
        // DownloadManager id.
        val downloadUri = MediaApi.buildDownloadUrl(apiRoot, item.id)
        val token = apiTokensRepository.getAccessToken()
        val versionToken = registrationRepository.getCachedTranslation(productId)
        val destination = StoragePaths.getMediaLibraryPath(context, item)
        val mimeType = StoragePaths.getMimeType(destination)
        val req = DownloadManager.Request(downloadUri.toUri())
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setTitle(item.title)
        if (mimeType != null) {
            req.setMimeType(mimeType)
        }
        // Each header is added only when its token exists; otherwise the request goes out without
        // that header.
        token?.let {
            val header = AuthorizationManager.HeaderFactory.authorizationHeader(it)
            req.addRequestHeader(header.name, header.value)
        }
        versionToken?.let {
            val header = AuthorizationManager.HeaderFactory.versionHeader(it)
            req.addRequestHeader(header.name, header.value)
        }
        // The manager writes into the public Documents directory under the display path, while the
        // record stores destination. On success, the poller replaces that path with the manager's
        // real one.
        req.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOCUMENTS,
            StoragePaths.getDisplayPath(context, item)
        )
        val downloadId = downloadManager.enqueue(req)
        val download = MediaFileDownload(
            item.id,
            downloadId,
            item.sizeKb,
            0,
            destination,
            DownloadStatus.IN_PROGRESS
        )
        insertDownloads(arrayOf(download))
        return downloadId
    }

    override suspend fun treeExists(productId: Long): Result<Boolean> {
        return when (val result = mediaApi.getTreeExists(RequestTag.VersionToken(productId))) {
            is Result.Success -> Result.Success(result.value.exists)
            is Result.Error -> Result.Error(result.error)
        }
    }

    override fun getMediaFileDownloads(): Flow<List<MediaFileDownload>> =
        mediaLibraryDownloadsDao.getDownloadsFlow().map { downloads -> downloads.map { it.toDto() } }

    override suspend fun deleteFile(item: SearchItem.FileItem) {
        withContext(Dispatchers.IO) {
            // Takes one snapshot of the rows stored for the file id, then removes each download
            // together with its file.
            val download = mediaLibraryDownloadsDao.getVersionDownloads(item.id).first()
            download.forEach {
                val file = it.toDto()
                removeDownloadAndFile(file)
            }
        }
    }

    override suspend fun restorePurchases(productId: Long) {
        // The product id is used as the DownloadManager id and as the DAO key, so this cancels and
        // deletes only a download whose id equals it.
        downloadManager.remove(productId)
        deleteDownloadsById(longArrayOf(productId))
    }
}
