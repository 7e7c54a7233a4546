/*
 * Downloads a document version's files through the API into app storage and records their state in
 * the local database, running one version at a time. downloadPages marks a version Queued while
 * another is InProgress. Otherwise it launches versionJob, which, under that version's mutex,
 * fetches the version data, the encrypted index (decrypted and unzipped by preloadPage), every
 * page archive and the linked media, then writes Loaded and tells the registered listeners. When
 * that job ends, loadNextQueuedVersion starts the queued version with the lowest number. Page and
 * media rows move from NONE to IN_PROGRESS to LOADED, or back to NONE on error, so a rerun skips
 * finished items. Covers load in a separate coverJob whose activity is published through
 * loadingFlow.
 */
package app.annotations.data

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import app.annotation.Document2
import app.annotation.PageWord
import app.annotation.PageWords
import app.annotation.DocumentVersion
import app.annotation.DocumentVersionData
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadState
import app.annotation.MediaSource
import app.annotation.PageText
import app.annotation.VersionLoadingInfo
import app.annotations.domain.CredentialStore
import app.annotations.domain.DownloadRepository
import app.api.ApplicationError
import app.entity.MediaEntity
import app.entity.MediaKey
import app.entity.PageEntity
import app.entity.PageToVersionEntity
import app.remote.dto.CoverSize
import api.auth.VersionApi
import auth2.RequestTag
import annotations.converters.DecodeUtils
import annotations.converters.MediaUriParser
import annotations.converters.StoragePaths
import annotations.converters.StreamDecryptor
import annotations.converters.ZipExtractor
import annotations.converters.processConcurrently
import app.util.previewFile
import result2.Result
import result2.toUnitResult
import com.shockwave.pdfium.PdfiumCore
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import java.io.File
import json.JsonSerializer
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipException
import kotlin.math.roundToInt

class DocumentFilesRepositoryImpl(
    private val applicationContext: Context,
    private val publicationApi: VersionApi,
    private val database: AppDatabase,
    jsonSerializer: JsonSerializer,
    private val apiTokensRepository: CredentialStore,
    private val coroutineScope: CoroutineScope,
) : DownloadRepository {
    /**
     * Decodes the words.json entries of page archives and the version data file.
     */
    private val json: Json = jsonSerializer.json
    /**
     * Holds only the most recently launched version job; handleLoadingExceptions, removePage and
     * cancelPage all cancel this one job, whichever version it is loading.
     */
    private var versionJob: Job? = null
    /**
     * Set by enqueueDownloads and cleared when its batch finishes or by cancelDownloads.
     */
    private var coverJob: Job? = null
    /**
     * True while a cover batch runs; observeDownloading exposes it read-only.
     */
    val loadingFlow = MutableStateFlow(false)

    /**
     * Makes concurrent loadSinglePage calls recount and write the loaded-pages total one after
     * another.
     */
    private val pageMutex = Mutex()
    /**
     * Makes concurrent loadSingleMedia calls recount and write the loaded-media total one after
     * another.
     */
    private val mediaMutex = Mutex()
    /**
     * One mutex per version id, created on first request and kept afterwards; downloadPages and
     * retryPage both lock it, so a reset of a version waits for that version's download to leave
     * the lock.
     */
    private val versionMutexes = mutableMapOf<Long, Mutex>()
    /**
     * Filled by addProgressListener; told onPageDownloaded after a version job's steps and
     * onPageFailed after retryPage.
     */
    private val handlers = mutableListOf<DownloadRepository.DownloadCallback>()

    /**
     * Repeated calls with the same id return the same Mutex instance.
     */
    private fun getMutexForVersion(versionId: Long): Mutex =
        versionMutexes.getOrPut(versionId) { Mutex() }

    // Marks the version as failed and stops the running version job when loading throws
    private suspend fun handleLoadingExceptions(
        versionId: Long,
        loadOp: suspend () -> Unit
    ) {
        // The catch order matters: ZipException is a subclass of IOException, so it must come
        // first to be stored as a decryption error rather than a storage error.
        try {
            loadOp()
        } catch (e: ZipException) {
            e.printStackTrace()
            database.versionsDao().updateDownloadedVersion(
                versionId, ExtendedLoadingStatus.Error(ApplicationError.VersionDecryptionError)
            )
            // When called from downloadPages, versionJob is the job running this very block.
            versionJob?.cancel()
        } catch (e: IOException) {
            e.printStackTrace()
            database.versionsDao().updateDownloadedVersion(
                versionId, ExtendedLoadingStatus.Error(ApplicationError.StorageError)
            )
            versionJob?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
            database.versionsDao().updateDownloadedVersion(
                versionId, ExtendedLoadingStatus.Error(ApplicationError.DownloadError)
            )
            versionJob?.cancel()
        }
    }

    private suspend fun loadMedia(
        documentId: Long,
        versionId: Long,
        mediaIds: List<Long>,
    ): Result<Unit> {
        Log.d(TAG, "loadMedia: $documentId, $versionId")
        // Every media row starts at NONE; loadSingleMedia reads that status back to decide whether
        // to fetch.
        val mediaList = mediaIds.map { mediaId ->
            MediaEntity(
                id = mediaId,
                documentId = documentId,
                loadingStatus = LoadState.NONE
            )
        }
        // Each media id is linked to this version, so one media file can belong to several
        // versions.
        val relations = mediaIds.map { mediaId ->
            MediaKey(mediaId, versionId)
        }
        database.mediaDao().insertMediaAndRelations(mediaList, relations)
        // The total is the number of ids passed in; for example, three ids give a total of 3, and
        // the loaded count is filled in later by loadSingleMedia.
        database.versionsLoadingDao().updateLoadingInfo(versionId = versionId, newMediaTotal = mediaIds.size)
        // A failed file is reported as the result (its row is back at NONE, for a retry)
        var result: Result<Unit> = Result.Success(Unit)
        // All ids are loaded concurrently; if several fail, result keeps whichever error was
        // assigned last.
        mediaIds.processConcurrently { mediaId ->
            loadSingleMedia(
                documentId = documentId, versionId = versionId, mediaId = mediaId
            ).let { if (it is Result.Error) result = it }
        }
        Log.d(TAG, "media loaded: $documentId, $versionId")
        return result
    }

    private suspend fun loadMediaOrReport(
        documentId: Long,
        versionId: Long,
        mediaIds: List<Long>
    ) {
        // An empty mediaIds list is passed through unchanged; whether that errors depends on
        // loadMedia.
        when (val loadResult = loadMedia(documentId, versionId, mediaIds)) {
            is Result.Error -> {
                // The error value itself becomes the version's stored error status.
                val message = loadResult.error
                Log.e("DocumentFilesRepository", "loadMedia error - $message")
                database.versionsDao()
                    .updateDownloadedVersion(
                        versionId = versionId,
                        status = ExtendedLoadingStatus.Error(message),
                    )
            }

            is Result.Success -> {}
        }
    }

    private suspend fun loadNextQueuedVersion(
        coroutineScope: CoroutineScope,
    ) {
        // Only versions whose status is Queued are candidates.
        val versions = database.versionsLoadingDao().getVersions(ExtendedLoadingStatus.Queued)
        // The lowest loading number goes first; for example, queued numbers 4 and 2 start number
        // 2. An empty queue returns here and ends the chain.
        val version =
            versions.minByOrNull { it.loadingInfo.number } ?: return
        val documentId = version.version.documentId
        val versionId = version.version.versionId
        // This recursion continues the chain: every finished downloadPages calls back here until the
        // queue is empty.
        downloadPages(
            coroutineScope,
            documentId = documentId,
            versionId = versionId,
        )
    }

    private suspend fun loadPages(
        documentId: Long,
        versionId: Long,
    ): Result<Unit> {
        Log.d(TAG, "loadPages: $documentId, $versionId")
        // The page list is requested with the version's token.
        val versionResult =
            publicationApi.getPages(RequestTag.VersionToken(versionId))
        val result: Result<Unit> = when (versionResult) {
            is Result.Success -> {
                val versionData = versionResult.value
                // The total counts list entries, so a page id listed twice counts twice.
                database.versionsLoadingDao().updateLoadingInfo(
                    versionId = versionId, newPagesTotal = versionData.pages.size
                )
                // A page id can stand at several positions; for example, id 7 at numbers 3 and 9
                // gives key 7 with two entries.
                val pagesMap = versionData.pages.groupBy { it.id }
                // One entity per list entry, so a repeated id produces repeated entities with the
                // same id.
                val pages = versionData.pages.map { idNumber ->
                    PageEntity(
                        id = idNumber.id,
                        documentId = documentId,
                        loadingStatus = LoadState.NONE
                    )
                }

                // Links every known page to each position it takes in this version
                val relations = getPageStatus(documentId, versionId)?.pagesInfo
                    ?.filter { pagesMap.containsKey(it.id) }
                    ?.flatMap { pageInfo ->
                        pagesMap[pageInfo.id]?.map { idNumber ->
                            PageToVersionEntity(pageInfo.id, versionId, idNumber.number - 1, pageInfo)
                        } ?: emptyList()
                    } ?: emptyList()

                // Relations come only from pages listed in the version data's pagesInfo, which
                // needs the data file. Positions are stored zero-based: number 3 becomes index 2.
                database.pagesDao().insertPagesAndRelations(pages, relations)

                // Per-page results are not checked: a failed page stays at NONE and loadPages
                // still returns Success. Only the page-list request can make this method return an
                // Error.
                versionData.pages.processConcurrently { idNumber ->
                    loadSinglePage(
                        documentId = documentId, versionId = versionId, pageId = idNumber.id
                    )
                }

                Log.d(TAG, "pages loaded: $documentId, $versionId")

                Result.Success(Unit)
            }
            is Result.Error -> Result.Error(versionResult.error)
        }
        if (result is Result.Error) {
            Log.e(TAG, "load pages info error ($versionId): ${result.error}")
        }
        return result
    }

    private suspend fun loadSingleMedia(
        documentId: Long,
        versionId: Long,
        mediaId: Long,
    ): Result<Unit> {
        Log.d(TAG, "loadSingleMedia: $documentId, $versionId, $mediaId")
        val mediaEntity =
            database.mediaDao().getMedia(mediaId)
        // Skipping loaded rows lets a rerun after a pause or failure fetch only what is missing.
        if (mediaEntity.loadingStatus == LoadState.LOADED) {
            return Result.Success(Unit)
        }

        // IN_PROGRESS marks the row as being fetched; removePage resets such rows through
        // resetInProgress.
        database.mediaDao().updateMediaState(
            mediaId, LoadState.IN_PROGRESS
        )

        val result = publicationApi.getVersionMedia(
            mediaId = mediaId, requestTag = RequestTag.VersionToken(versionId)
        )
        if (result is Result.Success) {
            val body = result.value
            // The same per-document path is deleted on error and in retryPage.
            val destFile = StoragePaths.getMediaFile(applicationContext, documentId, mediaId)
            destFile.outputStream().use { fileOutput ->
                body.byteStream().copyTo(fileOutput)
            }
            database.mediaDao().updateMediaState(
                mediaId, LoadState.LOADED
            )
            // Recounting LOADED rows from the database, instead of incrementing, keeps the total
            // equal to the stored states; for example, 2 of 5 loaded writes 2.
            mediaMutex.withLock {
                database.versionsLoadingDao().updateLoadingInfo(
                    versionId = versionId,
                    newMediaLoaded = database.mediaDao().getMediaForVersion(versionId)
                        .count { it.loadingStatus == LoadState.LOADED }
                )
            }
        }
        if (result is Result.Error) {
            val error = result.error
            // Back at NONE, the next loadMedia run fetches this media again.
            database.mediaDao().updateMediaState(
                mediaId, LoadState.NONE
            )
            // Removes any file at this path, so no file is left for a row that is not LOADED.
            val cacheFile = StoragePaths.getMediaFile(applicationContext, documentId, mediaId)
            if (cacheFile.exists()) cacheFile.delete()
            Log.e(
                TAG,
                "load media error ($mediaId): $error"
            )
        }
        // The response body is dropped; callers only see success or the error.
        return result.toUnitResult()
    }

    private suspend fun loadSinglePage(
        documentId: Long,
        versionId: Long,
        pageId: Long,
    ): Result<Unit> {
        Log.d(TAG, "loadSinglePage: $documentId, $versionId, $pageId")
        // Same skip-if-loaded rule as loadSingleMedia, read from the page status alone.
        val status =
            database.pagesDao().getPageStatus(pageId)
        if (status == LoadState.LOADED) {
            return Result.Success(Unit)
        }
        database.pagesDao().updatePageStatus(
            pageId, LoadState.IN_PROGRESS
        )
        val result = publicationApi.getPage(
            pageId = pageId, requestTag = RequestTag.VersionToken(versionId)
        )
        if (result is Result.Success) {
            val destFile = StoragePaths.getPagesArchiveFile(applicationContext, documentId, pageId)
            destFile.outputStream().use { fileOutput ->
                result.value.byteStream().copyTo(fileOutput)
            }
            database.pagesDao().updatePageStatus(
                pageId, LoadState.LOADED
            )
            // The loaded count is taken from the first value of the DAO's observed count for this
            // version.
            pageMutex.withLock {
                database.versionsLoadingDao().updateLoadingInfo(
                    versionId = versionId,
                    newPagesLoaded = database.pagesDao().observeLoadedPagesCount(versionId).first()
                )
            }
        }
        if (result is Result.Error) {
            // Back at NONE, so a later run retries this page; the error reaches loadPages only as
            // an ignored result.
            database.pagesDao().updatePageStatus(
                pageId, LoadState.NONE
            )
            val cacheFile = StoragePaths.getPagesArchiveFile(applicationContext, documentId, pageId)
            if (cacheFile.exists()) cacheFile.delete()
        }
        return result.toUnitResult()
    }

    private suspend fun loadVersionData(
        documentId: Long,
        versionId: Long,
    ): Result<Unit> {
        val loadingInfo =
            database.versionsLoadingDao().getLoadingInfo(versionId)
        // A missing loading-info row (null) does not skip the download.
        if (loadingInfo?.isDataLoaded == true) {
            return Result.Success(Unit)
        }
        val result = publicationApi.getVersionInfo(
            requestTag = RequestTag.VersionToken(versionId)
        )
        if (result is Result.Success) {
            // This file is what getPageStatus decodes for page positions and links.
            val destFile = StoragePaths.getVersionDataFile(applicationContext, documentId, versionId)
            destFile.outputStream().use { fileOutput ->
                result.value.byteStream().copyTo(fileOutput)
            }
            // The flag is set only after the file is fully written; on error the flag stays unset
            // and the status is left unchanged here.
            database.versionsLoadingDao().updateLoadingInfo(
                versionId, newIsDataLoaded = true
            )
        }
        return result.toUnitResult()
    }

    private suspend fun loadVersionIndex(
        documentId: Long,
        versionId: Long,
    ): Result<Unit> {
        val loadingInfo =
            database.versionsLoadingDao().getLoadingInfo(versionId)
        // Same skip rule as loadVersionData, using the index flag.
        if (loadingInfo?.isIndexLoaded == true) {
            return Result.Success(Unit)
        }
        val result = publicationApi.getVersionIndex(
            requestTag = RequestTag.VersionToken(versionId)
        )
        if (result is Result.Success) {
            val destFile = StoragePaths.getVersionIndexFile(applicationContext, documentId, versionId)
            destFile.outputStream().use { fileOutput ->
                result.value.byteStream().copyTo(fileOutput)
            }
            // The index is stored still encrypted. It is decrypted later by preloadPage.
            database.versionsLoadingDao().updateLoadingInfo(
                versionId, newIsIndexLoaded = true
            )
        }
        return result.toUnitResult()
    }

    /**
     * Writes the document cover to its cache file and mirrors the outcome in the document status.
     * On failure the status goes back to NONE, so the next enqueueDownloads run retries it.
     */
    suspend fun loadDocumentCover(documentId: Long): Result<File> {
        // The document shows IN_PROGRESS while its cover request runs.
        database.documentsDao().updateDocumentStatus(
            documentId, LoadState.IN_PROGRESS
        )
        val cacheFile = StoragePaths.getDocumentCoverFile(applicationContext, documentId)
        val result = publicationApi.getDocumentCover(documentId, CoverSize.IPAD_BIG)
        if (result is Result.Success) {
            // The whole body is read into memory and replaces any earlier cover file.
            cacheFile.writeBytes(result.value.bytes())
            database.documentsDao().updateDocumentStatus(documentId, LoadState.LOADED)
        }
        if (result is Result.Error) {
            database.documentsDao().updateDocumentStatus(
                documentId, LoadState.NONE
            )
        }
        // On success the caller gets the written cover file; on error, only the error.
        return when (result) {
            is Result.Success -> Result.Success(cacheFile)
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * Same steps as loadDocumentCover, for one version's cover; the state is written with
     * setVersionDownloadState.
     */
    suspend fun loadVersionCover(
        documentId: Long,
        versionId: Long,
    ): Result<File> {
        database.versionsDao().setVersionDownloadState(
            versionId, LoadState.IN_PROGRESS
        )
        val cacheFile = StoragePaths.getVersionCoverFile(applicationContext, documentId, versionId)
        val result = publicationApi.getVersionCover(
            versionId = versionId, size = CoverSize.IPAD_BIG
        )
        if (result is Result.Success) {
            cacheFile.writeBytes(result.value.bytes())
            database.versionsDao().setVersionDownloadState(
                versionId, LoadState.LOADED
            )
        }
        if (result is Result.Error) {
            database.versionsDao().setVersionDownloadState(
                versionId, LoadState.NONE
            )
        }
        return when (result) {
            is Result.Success -> Result.Success(cacheFile)
            is Result.Error -> Result.Error(result.error)
        }
    }

    override suspend fun downloadPages(
        coroutineScope: CoroutineScope,
        documentId: Long,
        versionId: Long,
    ) {
        database.versionsLoadingDao().updateLoadingInfo(versionId)
        // Only one version loads at a time, others wait in the queue
        if (cacheComplete()) {
            // Queued versions are picked later by loadNextQueuedVersion, lowest number first.
            database.versionsDao().updateDownloadedVersion(
                versionId, ExtendedLoadingStatus.Queued
            )
            return
        }
        // Launched in the caller's scope; the caller then suspends on join below.
        versionJob = coroutineScope.launch {
            // Results of the individual steps are not checked, but for the media's (reported as the
            // version's loading error). Only thrown exceptions stop the sequence and mark the
            // version as failed.
            handleLoadingExceptions(versionId) {
                // Holding the version's mutex keeps retryPage for the same version from deleting
                // files mid-download.
                getMutexForVersion(versionId).withLock {
                    database.versionsDao().updateDownloadedVersion(
                        versionId, ExtendedLoadingStatus.InProgress
                    )
                    // Order matters. loadPages and the media list read the data file through
                    // getPageStatus, and preloadPage returns an error without the index file that
                    // loadVersionIndex writes. Without the data file, no page relations or media
                    // ids are recorded.
                    loadVersionData(documentId, versionId)
                    loadVersionIndex(documentId, versionId)
                    preloadPage(documentId, versionId)
                    loadPages(documentId, versionId)
                    // The media the version data's links name (media://<id>), read as the
                    // reader reads a tapped link
                    val mediaIds = getPageStatus(documentId, versionId)?.linkInfoList.orEmpty()
                        .mapNotNull { it.url?.let(MediaUriParser::parse) as? MediaSource.MediaContent }
                        .mapNotNull { it.mediaId }.distinct()
                    // A media failure stores an Error status here, which stops the Loaded write
                    // below.
                    loadMediaOrReport(documentId, versionId, mediaIds)
                    // Downloaded is written even if some pages failed, since failed pages leave no
                    // exception; a loading error the media step stored stays.
                    if (database.versionsDao().getDownloadStatus(versionId).first() !is ExtendedLoadingStatus.Error) {
                        // Loaded is written only when the stored status is not already an Error.
                        database.versionsDao().updateDownloadedVersion(
                            versionId, ExtendedLoadingStatus.Loaded
                        )
                    }
                }
                // Listeners (the annotation store) fetch and transfer the version's annotations
                for (handler in handlers) {
                    // Listeners run after the lock is released, and only when no exception was
                    // thrown inside the block.
                    handler.onPageDownloaded(versionId)
                }
            }
        }
        // join returns whether the job completed, failed or was cancelled.
        versionJob?.join()
        // The next queued version starts even after a cancelled or failed job.
        loadNextQueuedVersion(coroutineScope)
    }

    override suspend fun getCachedPageFile(
        documentId: Long,
        versionId: Long,
        pageId: Long,
        maxWidth: Int,
        maxHeight: Int,
    ): File {
        // Previews are kept per document and version.
        val dir = previewFile(applicationContext, documentId, versionId)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val cacheFile = File(dir, "${pageId}.jpg")
        // A cached JPEG is returned as is, so a later call with other bounds gets the first
        // rendering.
        if (cacheFile.exists()) {
            return cacheFile
        }
        withContext(Dispatchers.IO) {
            // Only the PDF bytes are needed, so words are not decoded.
            val pagesData = loadPageData(
                documentId, versionId, pageId, false
            )
            val pdfiumCore = PdfiumCore(applicationContext)
            val pdfDocument = pdfiumCore.newDocument(pagesData.data)
            pdfiumCore.openPage(pdfDocument, 0)
            // The aspect ratio is width over height in points, taken from page 0.
            val aspectRatio = pdfiumCore.getPageWidthPoint(pdfDocument, 0).toFloat() / pdfiumCore.getPageHeightPoint(pdfDocument, 0)
            // For example, a 600 by 800 point page has a ratio of 0.75. With bounds of 300 by 300,
            // the height is first 400, then capped to 300, giving a width of 225.
            var renderWidth = maxWidth
            var renderHeight = (renderWidth / aspectRatio).roundToInt()
            // Fits the page into the requested bounds keeping its aspect ratio
            if (renderHeight > maxHeight) {
                renderHeight = maxHeight
                renderWidth = (renderHeight * aspectRatio).roundToInt()
            }
            // RGB_565 stores no alpha and uses two bytes per pixel.
            val bitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.RGB_565)
            // The page is drawn from the origin at the full bitmap size.
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, renderWidth, renderHeight)
            // JPEG quality is 80 out of 100.
            cacheFile.outputStream().use { fileOutput ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutput)
            }
            pdfiumCore.closeDocument(pdfDocument)
        }
        return cacheFile
    }

    override suspend fun loadPageData(
        documentId: Long,
        versionId: Long,
        pageId: Long,
        withWords: Boolean,
    ): PageText {
        // The access token is passed to readTarArchive together with the page id.
        val token = apiTokensRepository.getAccessToken()
        // These defaults are returned when the archive has no PDF entry, or when withWords is
        // false or the words fail to parse.
        var pageBytes = ByteArray(0)
        var pageWords = emptyList<PageWord>()
        // The downloaded page file is a keyed tar.gz holding the page PDF and its words.json.
        // Page 0 of the PDF is what getCachedPageFile renders. versionId is not used here.
        val archive = StoragePaths.getPagesArchiveFile(applicationContext, documentId, pageId)
        DecodeUtils.readTarArchive(FileInputStream(archive), token, pageId) { tarInput ->
            var tarEntry = tarInput.nextEntry
            while (tarEntry != null) {
                // If several PDF entries exist, the last one read wins.
                if (tarEntry.name.endsWith(".pdf")) {
                    pageBytes = tarInput.readBytes()
                } else if (tarEntry.name.endsWith("words.json") && withWords) {
                    val wordsJson = tarInput.bufferedReader().readText()
                    try {
                        // A malformed words file is only logged; the PDF bytes are still returned.
                        pageWords = json.decodeFromString<PageWords>(wordsJson).words
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                tarEntry = tarInput.nextEntry
            }
        }
        return PageText(pageBytes, pageWords)
    }

    override suspend fun preloadPage(
        documentId: Long,
        versionId: Long,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Any exception, including a failed unzip, is reported as VersionDecryptionError instead
        // of being thrown.
        try {
            val indexFile = StoragePaths.getVersionIndexFile(applicationContext, documentId, versionId)
            if (!indexFile.exists()) {
                // A missing index file gives an error result without throwing.
                return@withContext Result.Error(ApplicationError.VersionDecryptionError)
            }
            val token = apiTokensRepository.getAccessToken()
            // The decrypted stream is written to a temporary archive, unzipped into the version's
            // cache directory, then the archive is deleted.
            StreamDecryptor.decrypt(FileInputStream(indexFile), 2, token, versionId).use { input ->
                val archive = StoragePaths.getCacheIndexArchive(applicationContext, versionId)
                archive.outputStream().use { fileOutput ->
                    input.copyTo(fileOutput)
                }
                val versionCacheDir = StoragePaths.getCacheVersionDir(applicationContext, versionId)
                ZipExtractor.unzip(archive, versionCacheDir.path)
                archive.delete()
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(ApplicationError.VersionDecryptionError)
        }
    }

    override suspend fun clearCache() {
        withContext(Dispatchers.IO) {
            // Takes one snapshot of the queue; only Loaded versions lose their loading info. No
            // files are deleted here.
            val ids = observeDownloadQueue().first()
                .filter { it.first.loadingStatus == ExtendedLoadingStatus.Loaded }
                .map { it.first.id }
                .toLongArray()
            database.versionsLoadingDao().deleteLoadingInfosByIds(ids)
        }
    }

    override suspend fun removePage(documentId: Long, versionId: Long) {
        // Only the current versionJob is cancelled, whichever version it is loading.
        if (versionJob?.isActive == true) {
            versionJob?.cancel()
        }
        // Paused is written for the given version even if no job was running.
        database.versionsDao().updateDownloadedVersion(versionId, ExtendedLoadingStatus.Paused)
        // Both tables get resetInProgress, for rows the stopped job may have left IN_PROGRESS.
        database.pagesDao().resetInProgress()
        database.mediaDao().resetInProgress()
    }

    override fun addProgressListener(handler: DownloadRepository.DownloadCallback) {
        handlers.add(handler)
    }

    /**
     * Returns the same flow that enqueueDownloads and cancelDownloads set.
     */
    override fun observeDownloading(): StateFlow<Boolean> = loadingFlow

    /**
     * Stops only the cover batch; versionJob keeps running. The flag is cleared here because the
     * cancelled batch never reaches its own reset.
     */
    override fun cancelDownloads() {
        coverJob?.cancel()
        coverJob = null
        loadingFlow.value = false
    }

    /**
     * Each version is paired with its loading info, both converted with toDto.
     */
    override fun observeDownloadQueue(): Flow<List<Pair<DocumentVersion, VersionLoadingInfo>>> =
        database.versionsLoadingDao().observeVersions().map { versions ->
            versions.map { it.version.toDto() to it.loadingInfo.toDto() }
        }

    override suspend fun getPageStatus(
        documentId: Long,
        versionId: Long,
    ): DocumentVersionData? {
        // Returns null until loadVersionData has written the file.
        val dataFile = StoragePaths.getVersionDataFile(applicationContext, documentId, versionId)
        if (!dataFile.exists()) return null
        var versionData: DocumentVersionData? = null
        // Above API 23 the JSON is decoded straight from the stream; older versions read it as a
        // whole string first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            DecodeUtils.decodeStreamWithAction(FileInputStream(dataFile)) {
                versionData = json.decodeFromStream<DocumentVersionData>(this)
            }
        } else {
            DecodeUtils.decodeStreamAsStringWithAction(FileInputStream(dataFile)) {
                versionData = json.decodeFromString<DocumentVersionData>(it)
            }
        }
        // Stays null if the decode action never ran.
        return versionData
    }

    override suspend fun retryPage(
        documentId: Long, versionId: Long,
    ): Result<Unit> {
        // Waits for any download of this version that holds the same mutex.
        getMutexForVersion(versionId).withLock {
            // Loading info, status, and the data and index files are reset, so the next download
            // fetches them again.
            database.versionsLoadingDao().deleteLoadingInfo(versionId)
            database.versionsDao().updateDownloadedVersion(versionId, ExtendedLoadingStatus.None)
            val data = StoragePaths.getVersionDataFile(applicationContext, documentId, versionId)
            if (data.exists()) data.delete()
            val index =
                StoragePaths.getVersionIndexFile(applicationContext, documentId, versionId)
            if (index.exists()) index.delete()

            // Pages and media shared with other versions are kept
            for (relation in database.pagesDao().getPageRelations(versionId)) {
                database.pagesDao().deleteRelation(relation)
                if (database.pagesDao().getRelations(relation.pageId).isEmpty()) {
                    database.pagesDao().deletePage(relation.pageId)
                    val pageFile =
                        StoragePaths.getPagesArchiveFile(applicationContext, documentId, relation.pageId)
                    if (pageFile.exists()) pageFile.delete()
                }
            }
            // Media follows the same rule: a row and its file are deleted only when no other
            // version still links them.
            for (media in database.mediaDao().getMediaForVersion(versionId)) {
                database.mediaDao().deleteRelation(MediaKey(media.id, versionId))
                if (database.mediaDao().getRelations(media.id).isEmpty()) {
                    database.mediaDao().deleteMedia(media)
                    val mediaFile = StoragePaths.getMediaFile(applicationContext, documentId, media.id)
                    if (mediaFile.exists()) mediaFile.delete()
                }
            }
        }
        // Listeners run after the lock is released.
        for (handler in handlers) {
            handler.onPageFailed(versionId)
        }
        // Always returns Success.
        return Result.Success(Unit)
    }

    override suspend fun cacheComplete(): Boolean {
        // True when any version is InProgress; downloadPages then queues instead of starting.
        return database.versionsLoadingDao().getVersions(ExtendedLoadingStatus.InProgress).isNotEmpty()
    }

    override suspend fun cancelPage(
        documentId: Long,
        versionId: Long,
    ) {
        val status = database.versionsDao().getDownloadStatus(versionId).first()
        // A Loaded version only loses its loading info; its files and rows stay.
        if (status == ExtendedLoadingStatus.Loaded) {
            database.versionsLoadingDao().deleteLoadingInfo(versionId)
            return
        }
        // Cancelling an in-progress job releases its lock, so retryPage can then reset the
        // version. Every other status goes straight to retryPage.
        if (status == ExtendedLoadingStatus.InProgress) {
            if (versionJob?.isActive == true) {
                versionJob?.cancel()
            }
        }
        retryPage(documentId, versionId)
    }

    override fun enqueueDownloads(documentsList: List<Document2>) {
        // A new call replaces any batch still running.
        coverJob?.cancel()
        coverJob = coroutineScope.launch {
            // A document cover when versionId is null, else the cover of that version
            class LoadCoverTask(val documentId: Long, val versionId: Long? = null)

            loadingFlow.value = true
            val tasks = mutableListOf<LoadCoverTask>()
            // Only covers not yet LOADED become tasks, so finished covers are not fetched again.
            documentsList.forEach { document ->
                if (document.coverLoadingStatus != LoadState.LOADED) {
                    tasks.add(LoadCoverTask(document.id))
                }
                document.versions.forEach { version ->
                    if (version.coverLoadingStatus != LoadState.LOADED) {
                        tasks.add(LoadCoverTask(document.id, version.id))
                    }
                }
            }
            // Results are ignored; a failed cover goes back to NONE inside its loader and is
            // picked up by the next enqueueDownloads call.
            tasks.processConcurrently { task ->
                val taskVersionId = task.versionId
                if (taskVersionId == null) {
                    loadDocumentCover(task.documentId)
                } else {
                    loadVersionCover(task.documentId, taskVersionId)
                }
            }
            // Not reached when the batch is cancelled, which is why cancelDownloads clears the
            // flag itself.
            loadingFlow.value = false
            coverJob = null
        }
    }

    companion object {
        private const val TAG = "DocumentFilesRepository"
    }
}
