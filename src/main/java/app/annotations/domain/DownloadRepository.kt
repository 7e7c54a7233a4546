/*
 * Declares the download side of document version pages: queueing, per-page loading and cache
 * lookup, retry, preload, cancel and removal. Progress is reported through DownloadCallback
 * listeners and through flows of the queue and the downloading flag.
 */
package app.annotations.domain

import app.annotation.DocumentVersion
import app.annotation.DocumentVersionData
import app.annotation.VersionLoadingInfo
import app.annotation.PageText
import app.annotation.Document2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import java.io.File
import kotlin.Pair
import result2.Result

interface DownloadRepository {
    fun enqueueDownloads(documents: List<Document2>)
    /**
     * pageIndex is a Long here, while DocumentStore uses Int page indexes; loadText defaults to
     * true.
     */
    suspend fun loadPageData(
        docId: Long,
        versionId: Long,
        pageIndex: Long,
        loadText: Boolean = true
    ): PageText

    /**
     * Also takes a width and height, and returns a File rather than a Result, so a failure can
     * only be thrown.
     */
    suspend fun getCachedPageFile(
        docId: Long,
        versionId: Long,
        pageIndex: Long,
        width: Int,
        height: Int
    ): File

    fun observeDownloadQueue(): Flow<List<Pair<DocumentVersion, VersionLoadingInfo>>>

    /**
     * As a StateFlow, the current downloading flag can also be read synchronously through its
     * value.
     */
    fun observeDownloading(): StateFlow<Boolean>

    suspend fun retryPage(
        docId: Long,
        versionId: Long
    ): Result<Unit>

    suspend fun getPageStatus(
        docId: Long,
        versionId: Long
    ): DocumentVersionData?

    suspend fun downloadPages(scope: CoroutineScope, docId: Long, versionId: Long)
    fun cancelDownloads()
    suspend fun preloadPage(
        docId: Long,
        versionId: Long
    ): Result<Unit>

    suspend fun removePage(docId: Long, versionId: Long)
    suspend fun cancelPage(docId: Long, versionId: Long)

    interface DownloadCallback {
        suspend fun onPageDownloaded(pageId: Long)
        suspend fun onPageFailed(pageId: Long)
    }

    suspend fun cacheComplete(): Boolean

    fun addProgressListener(callback: DownloadCallback)
    suspend fun clearCache()
}
