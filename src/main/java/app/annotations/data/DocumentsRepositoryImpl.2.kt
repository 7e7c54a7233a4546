package app.annotations.data

import androidx.room.withTransaction
import api.auth.LibraryApi
import api.auth.VersionApi
import dagger.Lazy
import app.dao2.CategoriesDao
import de.peltetro.lookup.data.source.local.AppDatabase
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.SettingsDao
import app.remote.dto.CategoryLibraryDTO
import dto.DocFormat
import dto.DocumentLibraryDTO
import app.remote.dto.LoginPasswordDto
import app.remote.dto.VersionLibraryDTO
import app.entity.CategoryEntity
import app.entity.CategoryLink
import app.entity.DocumentEntity
import app.entity.VersionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import model.Document2
import app.annotation.DocumentVersion
import app.annotation.DocumentVersionExtended
import app.pak.remote.PakLibraryDto
import annotation.request.LibraryStructureRequestBody
import response.DocumentDto
import response.VersionDto
import result2.Result
import result2.map
import result2.toError
import result2.toSuccess
import result2.toUnitResult
import util.nextChunkEnd

class DocumentsRepositoryImpl(
    private val permissionApi: LibraryApi,
    private val publicationApi: VersionApi,
    private val appDatabase: AppDatabase,
    private val documentFilesRepository: DownloadRepository,
    private val appStateRepositoryLazy: Lazy<PreferencesRepository>,
    private val userPreferencesRepository: SettingsDao,
    private val activationCodesRepositoryLazy: Lazy<InstallationRepository>,
) : DocumentsRepository {

    private val installationRepository : InstallationRepository
        get() = activationCodesRepositoryLazy.get()

    private val documentsFlow: Flow<List<Document2>> = appDatabase.publicationDao()
        .getAllDocuments()
        .map { entities -> entities.map { it.toDomain() } }

    private val pagesFlow: Flow<List<DocumentVersion>> = appDatabase.tagDao()
        .getAllVersions()
        .map { entities -> entities.map { it.toDomain() } }

    private val handlers = mutableListOf<DocumentsRepository.DocumentsSyncListener>()

    private val preferencesRepository : PreferencesRepository
        get() = appStateRepositoryLazy.get()

    private suspend fun syncCategories(
        categoriesDao: CategoriesDao,
        categories: List<CategoryLibraryDTO>,
        documentsRemote: List<DocumentLibraryDTO>,
    ) {
        // Existing document-category rows for the remote category ids are removed first, so the
        // remote list replaces them.
        categoriesDao.deleteDocumentCategories(*categories.map { it.id }.toLongArray())
        // This is a mutable map because matched entries are removed below; whatever remains
        // afterwards has no local row.
        val remoteById = categories.associateByTo(mutableMapOf()) { it.id }
        val existing = categoriesDao.getUserCategories().first()
        val toUpdate = mutableListOf<CategoryEntity>()
        val missingIds = mutableListOf<Long>()
        for (entity in existing){
            // A local category whose remote id is still present is updated only when order or name
            // changed; any other is recorded as missing.
            remoteById.remove(entity.remoteId)?.let {
                val updated = entity.copy(
                    orderliness = it.orderliness,
                    name = it.name
                )
                if (updated != entity) {
                    toUpdate += updated
                }
            }?: run {
                missingIds += entity.id
            }
        }
        categoriesDao.insertCategories(*toUpdate.toTypedArray())
        // Remote categories without a local counterpart are new
        categoriesDao.insertCategoriesReturningIds(*remoteById.values.map {
            CategoryEntity.fromDto(it)
        }.toTypedArray())
        // Every user category read at the start is deleted, so the rows read back next are the
        // ones inserted above.
        categoriesDao.deleteUserCategories(*existing.map { it.id }.toLongArray())
        // Re-reading gives the local ids assigned on insert, which the links need.
        val localByRemoteId = categoriesDao.getUserCategories().first().associateBy { it.remoteId }
        categoriesDao.insertCategoryLinks(*documentsRemote.flatMap { document ->
            document.categories.mapNotNull {
                // Category ids on a document that match no local category are skipped instead of
                // producing a broken link.
                localByRemoteId[it]?.let { category ->
                    CategoryLink(categoryId = category.id, versionId = document.id)
                }
            }
        }.toTypedArray())
        // Links of categories that disappeared remotely are removed as well.
        categoriesDao.deleteLinksForDocuments(*missingIds.toLongArray())
        // Removed categories must not stay selected in the library filter
        val settings = userPreferencesRepository.observeSettings().first()
        val filterPrefs = settings.libraryFilterPrefs
        userPreferencesRepository.updateLibraryFilterPrefs(
            filterPrefs.copy(categoryIds = filterPrefs.categoryIds.filter { it !in missingIds })
        )
    }

    private suspend fun updatePakState(
        pakLibraries: List<PakLibraryDto>
    ) {
        // Local installations are keyed by code so each remote pak is matched by its login;
        // matched entries are removed, leaving the unmatched ones.
        val byLogin = installationRepository.observeAllInstallations().first().associateBy {
            it.code
        }.toMutableMap()
        for (remotePak in pakLibraries) {
            val localPak = byLogin.remove(remotePak.login)
            localPak?.let {
                // An installation is activated only when the remote pak has read rights and is
                // verified.
                installationRepository.updateInstallation(localPak.copy(
                    activated = remotePak.hasReadRights && remotePak.verified,
                ).let { p ->
                    if (remotePak.hasReadRights) {
                        // Read rights clear the banned state; without them banned is left as
                        // stored.
                        p.copy(banned = null)
                    } else p
                })
            }
        }
        // Installations that are no longer part of the library are deactivated
        for (localPak in byLogin.values) {
            installationRepository.updateInstallation(localPak.copy(activated = false))
        }
        // This runs after every installation has been updated.
        installationRepository.clearInstallations()
    }

    override fun observeDocumentEntries(): Flow<List<DocumentVersion>> = pagesFlow

    override fun observePage(id: Long): Flow<Document2?> {
        return appDatabase.publicationDao().observeDocument(id).map { it?.toDomain() }
    }

    override suspend fun getPageSharingUrl(pageUid: Long, pageNumber: Int): Result<String> {
        return publicationApi.getPageSharingUrl(pageUid, pageNumber).map { it.shareLink }
    }

    override fun observePageIds(pdf: Long, pdfUid: Long): Flow<List<Long>> {
        // flatMapLatest switches to a new query each time the downloaded version changes, so only
        // the latest result is observed.
        return appDatabase.tagDao().getNewerDownloadedVersion(pdf, pdfUid).flatMapLatest {
            appDatabase.tagDao().getNewerAvailable(pdf, it)
        }
    }

    override suspend fun loadLibrary(): Result<Unit> {
        val documentIds = LinkedHashSet<Long>()
        val versionIds = LinkedHashSet<Long>()
        var categories = emptyList<CategoryLibraryDTO>()
        var documents = emptyList<DocumentLibraryDTO>()
        val outdatedDocumentIds = ArrayList<Long>()
        val outdatedVersionIds = ArrayList<Long>()
        val changedVersionIds = ArrayList<Long>()
        val versionIdsByDocument = LinkedHashMap<Long, List<Long>>()
        val outdatedDocuments = LinkedHashMap<Long, DocumentLibraryDTO>()
        var fetchedDocuments = emptyList<DocumentDto>()
        val outdatedVersions = LinkedHashMap<Long, Pair<Long, VersionLibraryDTO>>()
        var fetchedVersions = emptyList<VersionDto>()

        val pakLibraries = installationRepository.observeAllInstallations().first()
        val request = LibraryStructureRequestBody(
            paks = pakLibraries.filterNot { it.reader } .map {
                LoginPasswordDto(
                    login = it.code,
                    password = it.password
                )
            },
            formats = listOf(DocFormat.PDF),
            readerBinding = installationRepository.observeHasInstallation().first()
        )
        val documentsResult: Result<List<DocumentDto>> = when (val structureResult = permissionApi.getLibraryStructure(request)) {
            is Result.Success -> {
                val structure = structureResult.data
                // Each listener is told the verified-reader state of the fetched structure and may
                // ask for the structure to be requested again.
                var reloadRequired = false
                for (handler in handlers) {
                    // The || short-circuits, so once one listener asks for a reload the remaining
                    // listeners are not called for this sync.
                    reloadRequired = reloadRequired || handler.onSyncStateChanged(structure.verifiedReader)
                }
                var library = structure
                // A listener asked for it, so the library structure is requested again
                if (reloadRequired) {
                    // A failed second request ends the whole sync with that error before anything
                    // is stored.
                    when (val reloaded = permissionApi.getLibraryStructure(request)) {
                        is Result.Success -> library = reloaded.data
                        is Result.Error -> return Result.Error(reloaded.error)
                    }
                }
                // Installation state follows the reloaded structure when a reload happened.
                updatePakState(library.paks)
                documentIds.addAll(library.documents.map { it.id })
                val upToDateDocuments = ArrayList<DocumentEntity>()
                val upToDateVersions = ArrayList<VersionEntity>()
                for (document in library.documents) {
                    val localDocument = appDatabase.publicationDao().getDocument(document.id)
                    // A local document is kept only when its revision is at least the remote one;
                    // equal revisions count as current, and only title and description are
                    // refreshed from the library.
                    if (localDocument != null && localDocument.revision >= document.revision) {
                        upToDateDocuments.add(localDocument.copy(title = document.title, description = document.description))
                    } else {
                        outdatedDocuments[document.id] = document
                        outdatedDocumentIds.add(document.id)
                    }
                    for (version in document.versions) {
                        val localVersion = appDatabase.tagDao().getLatestVersion(version.id).first()
                        if (localVersion != null && localVersion.revision >= version.revision) {
                            // A changed file id on an otherwise current version is recorded so the
                            // downloaded file can be deleted at the end of the sync.
                            if (localVersion.fileId != version.fileId) {
                                changedVersionIds.add(version.id)
                            }
                            upToDateVersions.add(
                                localVersion.copy(
                                    fileId = version.fileId,
                                    title = version.title,
                                    fileSize = version.fileSize,
                                    pageIndex = if (localVersion.fileId == version.fileId) localVersion.pageIndex else 0
                                )
                            )
                        } else {
                            outdatedVersions[version.id] = Pair(document.id, version)
                            outdatedVersionIds.add(version.id)
                        }
                    }
                    val ids = document.versions.map { it.id }
                    versionIds.addAll(ids)
                    versionIdsByDocument[document.id] = ids
                }
                // Current local rows are written back right away with the remote metadata, outside
                // the later transaction.
                appDatabase.publicationDao().insertDocuments(*upToDateDocuments.toTypedArray())
                appDatabase.tagDao().insertVersions(*upToDateVersions.toTypedArray())
                categories = library.categories
                documents = library.documents
                if (outdatedDocumentIds.isNotEmpty()) {
                    // Outdated documents are requested in chunks
                    var chunkEnd = nextChunkEnd(0, outdatedDocumentIds.size)
                    var chunkStart = 0
                    val loaded = ArrayList<DocumentDto>(outdatedDocumentIds.size)
                    var failure: Result<List<DocumentDto>>? = null
                    // Chunks are fetched one after another and the loop stops at the first failed
                    // request, so a partial list is never returned as a success.
                    while (failure == null && chunkStart < chunkEnd) {
                        // Ids are sent comma-separated, for example [4, 9, 12] becomes "4,9,12".
                        val ids = outdatedDocumentIds.subList(chunkStart, chunkEnd).joinToString(",")
                        when (val response = publicationApi.getDocuments(ids)) {
                            is Result.Success -> {
                                loaded.addAll(response.data)
                                chunkStart = chunkEnd
                                chunkEnd = nextChunkEnd(chunkEnd, outdatedDocumentIds.size)
                            }
                            is Result.Error -> failure = response.error.toError()
                        }
                    }
                    // On failure the collected chunks are dropped and the error is returned.
                    val loadedResult: Result<List<DocumentDto>> = failure ?: loaded.toSuccess()
                    if (loadedResult is Result.Success) {
                        fetchedDocuments = loadedResult.data
                    }
                    loadedResult
                } else {
                    Result.Success(emptyList())
                }
            }
            is Result.Error -> Result.Error(structureResult.error)
        }
        // Versions are requested only when the library structure and every document chunk loaded
        // successfully; an earlier error is passed through unchanged.
        val versionsResult: Result<List<VersionDto>> = when (documentsResult) {
            is Result.Success -> {
                if (outdatedVersionIds.isNotEmpty()) {
                    // Outdated versions are requested in chunks
                    var chunkEnd = nextChunkEnd(0, outdatedVersionIds.size)
                    var chunkStart = 0
                    val loaded = ArrayList<VersionDto>(outdatedVersionIds.size)
                    var failure: Result<List<VersionDto>>? = null
                    while (failure == null && chunkStart < chunkEnd) {
                        val ids = outdatedVersionIds.subList(chunkStart, chunkEnd).joinToString(",")
                        when (val response = publicationApi.getVersions(ids)) {
                            is Result.Success -> {
                                loaded.addAll(response.data)
                                chunkStart = chunkEnd
                                chunkEnd = nextChunkEnd(chunkEnd, outdatedVersionIds.size)
                            }
                            is Result.Error -> failure = response.error.toError()
                        }
                    }
                    val loadedResult: Result<List<VersionDto>> = failure ?: loaded.toSuccess()
                    if (loadedResult is Result.Success) {
                        fetchedVersions = loadedResult.data
                    }
                    loadedResult
                } else {
                    Result.Success(emptyList())
                }
            }
            is Result.Error -> Result.Error(documentsResult.error)
        }
        val result = versionsResult.toUnitResult()
        // On any error nothing is written to the database and the library is not marked up to
        // date.
        if (result !is Result.Success) {
            return result
        }

        // Store the synchronized library state in one transaction
        appDatabase.withTransaction {
            // Categories are synced first so category links refer to rows that exist in the same
            // transaction.
            syncCategories(
                categoriesDao = appDatabase.categoriesDao(),
                categories = categories,
                documentsRemote = documents,
            )
            // Documents and versions no longer in the remote library are removed before the
            // fetched ones are inserted.
            appDatabase.publicationDao().deleteAllExcept(documentIds.toLongArray())
            appDatabase.tagDao().deleteAllExcept(versionIds.toLongArray())
            appDatabase.publicationDao().insertRemoteDocuments(fetchedDocuments, outdatedDocuments)
            appDatabase.tagDao().insertRemoteVersions(fetchedVersions, outdatedVersions)
            // Files are deleted inside the transaction block, after the version rows that point to
            // the new file ids are stored.
            documentFilesRepository.deleteFiles(changedVersionIds)
        }
        // The outdated flag is cleared only after the transaction has finished.
        preferencesRepository.setLibraryOutdated(false)
        return result
    }

    override suspend fun savePageIndex(versionUid: Long, newIndex: Int) {
        appDatabase.tagDao().updateVersionIndex(
            versionUid = versionUid,
            index = newIndex
        )
    }

    override fun observeIsCached(pdf: Long, pdfUid: Long, pageUid: Long): Flow<Boolean> {
        return appDatabase.tagDao().getOlderDownloadedVersion(pdf, pdfUid).flatMapLatest {
            appDatabase.tagDao().getPageOlderAvailable(pageUid)
        }
    }

    override fun observeChapterIds(pdf: Long, pdfUid: Long): Flow<List<Long>> {
        return appDatabase.tagDao().getOlderDownloadedVersion(
            pdf = pdf,
            pdfUid = pdfUid
        ).flatMapLatest {
            appDatabase.tagDao().getOlderAvailable(pdf, it)
        }
    }

    override suspend fun getDocumentVersionExtended(pdfVersionUid: Long): DocumentVersionExtended? {
        return appDatabase.tagDao().getVersionDetails(pdfVersionUid)?.version
    }

    override fun observeDocument(pdfUid: Long): Flow<DocumentVersion?> {
        return appDatabase.tagDao().getLatestVersion(pdfUid).map { it?.toDomain() }
    }

    override fun observePages(): Flow<List<Document2>> = documentsFlow

    override fun observePageCount(pageId: Long): Flow<Int> {
        return appDatabase.tagDao().getVersionCount(pageId)
    }

    override suspend fun markPagesRead(pageUids: List<Long>, markDownloaded: Boolean) {
        appDatabase.tagDao().updateVersionsDownloadFlag(
            downloaded = markDownloaded,
            versionUids = *pageUids.toLongArray()
        )
    }

    override fun observeIsReadable(
        pdf: Long,
        pdfUid: Long,
        pageUid: Long
    ): Flow<Boolean> {
        return appDatabase.tagDao().getNewerDownloadedVersion(pdf, pdfUid).flatMapLatest {
            appDatabase.tagDao().getPageNewerAvailable(pageUid)
        }
    }

    override fun addSyncListener(handler: DocumentsRepository.DocumentsSyncListener) {
        handlers += handler
    }

}
