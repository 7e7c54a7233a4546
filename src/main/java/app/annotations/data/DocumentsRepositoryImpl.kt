/*
 * Keeps a local Room database in step with a remote document library and exposes database-backed
 * flows of documents and versions. syncDocuments drives the work. It sends the credentials of
 * non-reader installations to the library endpoint and lets registered sync listeners ask for a
 * second fetch. It then updates installation state and sorts documents and versions into current
 * and outdated by revision. Metadata for the outdated ones is fetched in chunks. Finally, in one
 * transaction, it rewrites categories and stores the library. The observe methods map DAO flows to
 * DTOs, and several compare a version with another downloaded version of the same document through
 * the pages DAO.
 */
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
import app.remote.dto.DocumentFormat
import app.remote.dto.DocumentLibraryDTO
import app.remote.dto.LoginPasswordDTO
import app.remote.dto.VersionLibraryDTO
import app.remote.dto.DocumentMetadataDTO
import app.remote.dto.VersionMetadataDTO
import app.annotation.ExtendedLoadingStatus
import app.entity.CategoryEntity
import app.entity.CategoryLink
import app.entity.DocumentEntity
import app.entity.VersionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import app.annotation.DocumentVersion
import app.annotation.DocumentVersionExtended
import app.annotation.Document2
import app.pak.remote.PakLibraryDTO
import annotation.request.LibraryStructureRequestBody
import result2.Result
import result2.toError
import result2.toSuccess
import result2.toUnitResult
import annotations.converters.clampEnd

/**
 * Two repositories arrive as Lazy and are resolved only when a member reads them through the
 * getters below, so building this class does not build them.
 */
class DocumentsRepositoryImpl(
    private val permissionApi: LibraryApi,
    private val publicationApi: VersionApi,
    private val appDatabase: AppDatabase,
    private val documentFilesRepository: DownloadRepository,
    private val appStateRepositoryLazy: Lazy<PreferencesRepository>,
    private val userPreferencesRepository: SettingsDao,
    private val activationCodesRepositoryLazy: Lazy<InstallationRepository>,
) : DocumentsRepository {

    /**
     * Each read calls get() on the Lazy; Dagger's Lazy creates the instance on the first call and
     * returns that same instance afterwards.
     */
    private val installationRepository : InstallationRepository
        get() = activationCodesRepositoryLazy.get()

    /**
     * Built once per repository instance; each collector of observePages gets the documents DAO
     * stream with every entity mapped to its DTO, re-emitting whenever the DAO flow emits.
     */
    private val documentsFlow: Flow<List<Document2>> = appDatabase.documentsDao()
        .getDocuments()
        .map { entities -> entities.map { it.toDto() } }

    /**
     * Shared stream of all versions as DTOs, returned by observeAllDocuments.
     */
    private val pagesFlow: Flow<List<DocumentVersion>> = appDatabase.versionsDao()
        .getAllVersions()
        .map { entities -> entities.map { it.toDto() } }

    /**
     * Filled by addSyncListener and consulted by syncDocuments in insertion order; no method here
     * removes entries.
     */
    private val handlers = mutableListOf<DocumentsRepository.DocumentSyncListener>()

    private val preferencesRepository : PreferencesRepository
        get() = appStateRepositoryLazy.get()

    /**
     * Runs inside the transaction of syncDocuments. It first calls deleteDocumentCategories with
     * every remote category id, then matches user categories to remote ones by remoteId. Matched
     * rows are rewritten only when order or name changed, unmatched local rows are deleted, and
     * unmatched remote ones are inserted. Links are then rebuilt from each remote document's
     * category ids, and the library filter preference drops the deleted ids.
     */
    private suspend fun syncCategories(
        categoriesDao: CategoriesDao,
        categories: List<CategoryLibraryDTO>,
        documentsRemote: List<DocumentLibraryDTO>,
    ) {
        categoriesDao.deleteDocumentCategories(*categories.map { it.id }.toLongArray())
        // A mutable copy, so matched entries can be removed; what is left after the loop are
        // remote categories with no local row. Duplicate remote ids collapse to the last DTO with
        // that id.
        val remoteById = categories.associateByTo(mutableMapOf()) { it.id }
        val existing = categoriesDao.getUserCategories().first()
        val toUpdate = mutableListOf<CategoryEntity>()
        val missingIds = mutableListOf<Long>()
        for (entity in existing){
            // remove both returns the remote DTO and takes it out of the map, so each remote
            // category matches at most one local row; a second local row with the same remoteId
            // lands in missingIds.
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
        categoriesDao.insertCategories(toUpdate.toTypedArray())
        // Remote categories without a local counterpart are new
        categoriesDao.insertCategoriesReturningIds(remoteById.values.map {
            CategoryEntity.fromDto(it)
        }.toTypedArray())
        // The categories recorded as missing are deleted, so the rows read back next are the kept
        // and inserted ones.
        categoriesDao.deleteCategoriesByIds(*missingIds.toLongArray())
        // Read again after the insert and delete so new categories carry their database ids.
        // Example: remote document 7 lists categories [3, 9] and only remoteId 3 exists locally,
        // giving one link (local id of 3, document 7); 9 is dropped by mapNotNull.
        val localByRemoteId = categoriesDao.getUserCategories().first().associateBy { it.remoteId }
        categoriesDao.insertCategoryLinks(*documentsRemote.flatMap { document ->
            document.categories.mapNotNull {
                localByRemoteId[it]?.let { category ->
                    CategoryLink(categoryId = category.id, documentId = document.id)
                }
            }
        }.toTypedArray())
        categoriesDao.deleteLinksForDocuments(*missingIds.toLongArray())
        // Removed categories must not stay selected in the library filter
        val settings = userPreferencesRepository.observeSummary().first()
        val filterPrefs = settings.libraryFilterPrefs
        userPreferencesRepository.updateRecord(
            filterPrefs.copy(categoriesIds = filterPrefs.categoriesIds.filter { it !in missingIds })
        )
    }

    /**
     * Matches remote pak entries to local installations by login against code. A matched
     * installation is active only when the remote entry has both read rights and verification.
     * With read rights the stored error is also cleared, e.g. read rights true and verified false
     * gives inactive with error null. Local installations no remote entry names are deactivated,
     * and clearInstallations is called last.
     */
    private suspend fun updatePakState(
        pakLibraries: List<PakLibraryDTO>
    ) {
        // Keyed by code, so if two installations share a code only the last is kept; removing
        // matched entries leaves the unmatched ones for the second loop.
        val byLogin = installationRepository.observeAllInstallations().first().associateBy {
            it.code
        }.toMutableMap()
        for (remotePak in pakLibraries) {
            // A remote pak with no local installation of that code is ignored, and a repeated
            // login matches only once because the entry is already removed.
            val localPak = byLogin.remove(remotePak.login)
            localPak?.let {
                installationRepository.updateInstallation(localPak.copy(
                    isActivated = remotePak.hasReadRights && remotePak.verified,
                ).let { p ->
                    if (remotePak.hasReadRights) {
                        // Read rights clear the stored error (a ban); without them the error is
                        // left as stored.
                        p.copy(error = null)
                    } else p
                })
            }
        }
        // Installations that are no longer part of the library are deactivated
        for (localPak in byLogin.values) {
            installationRepository.updateInstallation(localPak.copy(isActivated = false))
        }
        installationRepository.clearInstallations()
    }

    /**
     * Writes the fetched library: upserts the fetched documents and versions, re-handles the
     * files of versions that are no longer current, then deletes rows no longer in the library.
     */
    private suspend fun storeLibrary(
        currentDocumentIds: Set<Long>,
        currentVersionIds: Set<Long>,
        documentsMetadata: List<DocumentMetadataDTO>,
        versions: List<VersionMetadataDTO>,
        documentsMap: Map<Long, DocumentLibraryDTO>,
        versionsMap: Map<Long, Pair<Long, VersionLibraryDTO>>,
    ) {
        // versions whose trial flag changed; their pages are handled below as not current
        val incompatibleTrials = mutableListOf<Long>()

        // ids stored locally that are no longer part of the library
        val oldDocumentIds = appDatabase.documentsDao().getDocumentIds().first()
            .toSet().minus(currentDocumentIds)

        // Example: local ids {1, 2, 3} with current ids {2, 3, 4} leave {1}, which is deleted at
        // the end after the upserts and file handling.
        val oldVersionsIds = appDatabase.versionsDao().getAllVersionIds().first()
            .toSet().minus(currentVersionIds)

        // insert or update the new or updated documents.
        documentsMetadata.forEach { documentMetadata ->
            val documentLibrary =
                documentsMap[documentMetadata.id] ?: return@forEach
            // Metadata whose id is not in documentsMap, meaning syncDocuments did not mark it
            // outdated, was skipped by the return@forEach above.
            val documentEntity =
                DocumentEntity.fromDto(documentLibrary, documentMetadata)

            // The lookup yields the stored row or null and so picks insert or update.
            when (appDatabase.documentsDao().getDocuments(documentEntity.id)) {
                null -> {
                    appDatabase.documentsDao().insertDocuments(arrayOf(documentEntity))
                }

                else -> {
                    appDatabase.documentsDao().updateDocuments(arrayOf(documentEntity))
                }
            }
        }

        // The first value of each pair is the document id recorded by syncDocuments for that
        // version; versions missing from versionsMap are skipped.
        versions.forEach { versionMetadata ->
            val (categoryId, versionLibrary) = versionsMap[versionMetadata.id] ?: return@forEach
            val versionEntity =
                VersionEntity.create(categoryId, versionLibrary, versionMetadata)
            val currentVersion =
                appDatabase.versionsDao().getLatestVersion(versionEntity.versionId).first()

            when (currentVersion) {
                null -> {
                    appDatabase.versionsDao().insertVersions(arrayOf(versionEntity))
                }

                else -> {
                    // A changed trial flag marks the version so its files are handled below as not
                    // current, and it resets lastPage to 0. Favorite flag and loading status are
                    // carried over from the stored row.
                    if (currentVersion.trial != versionMetadata.trial) incompatibleTrials += versionMetadata.id
                    appDatabase.versionsDao().updateVersions(
                        arrayOf(
                            versionEntity.copy(
                                isFavorite = currentVersion.isFavorite,
                                loadingStatus = currentVersion.loadingStatus,
                                lastPage = if (currentVersion.trial != versionEntity.trial) 0
                                else currentVersion.lastPage
                            )
                        )
                    )
                }
            }
        }

        // handle the files of versions that are no longer current
        observePages().first().forEach { page ->
            page.versions.forEach { version ->
                if (version.id in currentVersionIds && version.id !in incompatibleTrials) {
                    // still current, keep as is
                } else if (version.loadingStatus == ExtendedLoadingStatus.Loaded) {
                    // This pass runs before the deletes below, so versions of removed documents
                    // still appear and get their files handled. Loaded files of a version that is
                    // gone or changed trial are cancelled.
                    documentFilesRepository.cancelPage(page.id, version.id)
                } else if (version.loadingStatus == ExtendedLoadingStatus.None) {
                    // skip
                } else {
                    // None means nothing was fetched; any other status of a gone or changed
                    // version is passed to retryPage.
                    documentFilesRepository.retryPage(page.id, version.id)
                }
            }
        }

        // delete the old documents
        appDatabase.documentsDao().deleteDocuments(oldDocumentIds.toList())

        // delete the old versions
        appDatabase.versionsDao().deleteVersionWithIds(oldVersionsIds.toList())
    }

    override fun observeAllDocuments(): Flow<List<DocumentVersion>> = pagesFlow

    override fun observePage(pageId: Long): Flow<Document2?> {
        return appDatabase.documentsDao().getDocument(pageId).map { it?.toDto() }
    }

    /**
     * Only the share link of a successful response is returned; an error result is passed through
     * unchanged.
     */
    override suspend fun getPageText(documentId: Long, pageIndex: Int): Result<String?> {
        return when (val result = publicationApi.getPageSharingUrl(documentId, pageIndex)) {
            is Result.Success -> Result.Success(result.value.shareLink)
            is Result.Error -> result
        }
    }

    /**
     * flatMapLatest switches to a fresh missing-pages query each time the newer downloaded version
     * changes, cancelling the previous one.
     */
    override fun observePageIds(versionId: Long, docId: Long): Flow<List<Long>> {
        return appDatabase.versionsDao().getNewerDownloadedVersion(versionId = versionId, documentId = docId).flatMapLatest {
            missingPageIds(versionId, it)
        }
    }

    override suspend fun syncDocuments(): Result<Unit> {
        // Accumulators filled while the library structure is processed and read after both fetch
        // stages; if the structure request fails they stay empty, and the method returns before
        // using them.
        val documentIds = LinkedHashSet<Long>()
        val versionIds = LinkedHashSet<Long>()
        var categories = emptyList<CategoryLibraryDTO>()
        var documents = emptyList<DocumentLibraryDTO>()
        val outdatedDocumentIds = ArrayList<Long>()
        val outdatedVersionIds = ArrayList<Long>()
        val versionIdsByDocument = LinkedHashMap<Long, List<Long>>()
        val outdatedDocuments = LinkedHashMap<Long, DocumentLibraryDTO>()
        var fetchedDocuments = emptyList<DocumentMetadataDTO>()
        val outdatedVersions = LinkedHashMap<Long, Pair<Long, VersionLibraryDTO>>()
        var fetchedVersions = emptyList<VersionMetadataDTO>()

        // Reader installations are left out of the credentials; the first value of
        // observeHasInstallation is sent as readerBinding.
        val pakLibraries = installationRepository.observeAllInstallations().first()
        val request = LibraryStructureRequestBody(
            paks = pakLibraries.filterNot { it.isReader } .map {
                LoginPasswordDTO(
                    login = it.code,
                    password = it.password
                )
            },
            formats = listOf(DocumentFormat.PDF),
            readerBinding = installationRepository.observeHasInstallation().first()
        )
        val documentsResult: Result<List<DocumentMetadataDTO>> = when (val structureResult = permissionApi.getLibraryStructure(request)) {
            is Result.Success -> {
                val structure = structureResult.value
                var reloadRequired = false
                // Because || short-circuits, handlers are called only until one returns true.
                // Example: A returns false and B returns true, so C is never invoked.
                for (handler in handlers) {
                    reloadRequired = reloadRequired || handler.onSyncChanged(structure.verifiedReader)
                }
                var library = structure
                // A listener asked for it, so the library structure is requested again
                if (reloadRequired) {
                    // A failed second request returns at once, before installation state or any
                    // library row is written.
                    when (val reloaded = permissionApi.getLibraryStructure(request)) {
                        is Result.Success -> library = reloaded.value
                        is Result.Error -> return Result.Error(reloaded.error)
                    }
                }
                // Installation state is written before the metadata fetches, so it stays even when
                // a later fetch fails and the method returns early.
                updatePakState(library.paks)
                documentIds.addAll(library.documents.map { it.id })
                val upToDateDocuments = ArrayList<DocumentEntity>()
                val upToDateVersions = ArrayList<VersionEntity>()
                for (document in library.documents) {
                    val localDocument = appDatabase.documentsDao().getDocuments(document.id)
                    // A local document is kept only when its revision is at least the remote one;
                    // equal revisions count as current, and only the library's own fields are
                    // refreshed.
                    if (localDocument != null && localDocument.revision >= document.revision) {
                        upToDateDocuments.add(localDocument.copy(orderliness = document.orderliness, hasProduct = document.hasProduct, notificationTime = document.notificationTime))
                    } else {
                        outdatedDocuments[document.id] = document
                        outdatedDocumentIds.add(document.id)
                    }
                    for (version in document.versions) {
                        // The same revision rule applies to versions; an outdated one remembers
                        // its document id for storeLibrary.
                        val localVersion = appDatabase.versionsDao().getLatestVersion(version.id).first()
                        if (localVersion != null && localVersion.revision >= version.revision) {
                            upToDateVersions.add(
                                localVersion.copy(
                                    own = version.own,
                                    hasProduct = version.hasProduct,
                                    concurrentOnly = version.concurrentOnly,
                                )
                            )
                        } else {
                            outdatedVersions[version.id] = Pair(document.id, version)
                            outdatedVersionIds.add(version.id)
                        }
                    }
                    // Every version id of the library is collected, current or outdated, so
                    // storeLibrary can tell which stored versions to delete.
                    val ids = document.versions.map { it.id }
                    versionIds.addAll(ids)
                    versionIdsByDocument[document.id] = ids
                }
                // Current rows are written here, outside the later transaction, so they stay even
                // if the metadata fetches fail.
                appDatabase.documentsDao().insertDocuments(upToDateDocuments.toTypedArray())
                appDatabase.versionsDao().insertVersions(upToDateVersions.toTypedArray())
                categories = library.categories
                documents = library.documents
                if (outdatedDocumentIds.isNotEmpty()) {
                    // Outdated documents are requested in chunks
                    var chunkEnd = clampEnd(0, outdatedDocumentIds.size)
                    var chunkStart = 0
                    val loaded = ArrayList<DocumentMetadataDTO>(outdatedDocumentIds.size)
                    var failure: Result<List<DocumentMetadataDTO>>? = null
                    // Each pass requests ids from chunkStart up to chunkEnd joined by commas. On
                    // success the window starts at the old end and clampEnd gives the new end. The
                    // loop stops on the first error or when clampEnd returns an end not past the
                    // start. An error discards the chunks already loaded.
                    while (failure == null && chunkStart < chunkEnd) {
                        val ids = outdatedDocumentIds.subList(chunkStart, chunkEnd).joinToString(",")
                        when (val response = publicationApi.getDocuments(ids)) {
                            is Result.Success -> {
                                loaded.addAll(response.value)
                                chunkStart = chunkEnd
                                chunkEnd = clampEnd(chunkEnd, outdatedDocumentIds.size)
                            }
                            is Result.Error -> failure = response.error.toError()
                        }
                    }
                    // failure already holds an Error; otherwise all loaded chunks become one
                    // Success.
                    val loadedResult: Result<List<DocumentMetadataDTO>> = failure ?: loaded.toSuccess()
                    if (loadedResult is Result.Success) {
                        fetchedDocuments = loadedResult.value
                    }
                    loadedResult
                } else {
                    Result.Success(emptyList())
                }
            }
            is Result.Error -> Result.Error(structureResult.error)
        }
        // Versions are fetched only when the document stage succeeded; an earlier error is carried
        // through unchanged and no versions are requested.
        val versionsResult: Result<List<VersionMetadataDTO>> = when (documentsResult) {
            is Result.Success -> {
                if (outdatedVersionIds.isNotEmpty()) {
                    // Outdated versions are requested in chunks
                    var chunkEnd = clampEnd(0, outdatedVersionIds.size)
                    var chunkStart = 0
                    val loaded = ArrayList<VersionMetadataDTO>(outdatedVersionIds.size)
                    var failure: Result<List<VersionMetadataDTO>>? = null
                    // Same chunk loop as for documents, over the outdated version ids.
                    while (failure == null && chunkStart < chunkEnd) {
                        val ids = outdatedVersionIds.subList(chunkStart, chunkEnd).joinToString(",")
                        when (val response = publicationApi.getVersions(ids)) {
                            is Result.Success -> {
                                loaded.addAll(response.value)
                                chunkStart = chunkEnd
                                chunkEnd = clampEnd(chunkEnd, outdatedVersionIds.size)
                            }
                            is Result.Error -> failure = response.error.toError()
                        }
                    }
                    val loadedResult: Result<List<VersionMetadataDTO>> = failure ?: loaded.toSuccess()
                    if (loadedResult is Result.Success) {
                        fetchedVersions = loadedResult.value
                    }
                    loadedResult
                } else {
                    Result.Success(emptyList())
                }
            }
            is Result.Error -> Result.Error(documentsResult.error)
        }
        // Any failure ends the sync here, before the transaction. Categories, fetched documents
        // and versions from this run are not stored, while the pak state and up-to-date rows
        // written above remain.
        val result = versionsResult.toUnitResult()
        if (result !is Result.Success) {
            return result
        }

        // Store the synchronized library state in one transaction
        appDatabase.withTransaction {
            // Categories are synced before storeLibrary, both inside withTransaction, so an
            // exception in either rolls back both.
            syncCategories(
                categoriesDao = appDatabase.categoriesDao(),
                categories = categories,
                documentsRemote = documents,
            )
            storeLibrary(documentIds, versionIds, fetchedDocuments, fetchedVersions, outdatedDocuments, outdatedVersions)
        }
        // Reached only after the transaction completes; any failed sync has already returned.
        preferencesRepository.setAnalyticsEnabled(false)
        return result
    }

    /**
     * The documentId argument is passed to the DAO as versionUid.
     */
    override suspend fun savePageIndex(documentId: Long, pageIndex: Int) {
        appDatabase.versionsDao().updateVersionIndex(
            versionUid = documentId,
            index = pageIndex
        )
    }

    /**
     * Emits whether the page also exists in the older downloaded version, re-evaluated whenever
     * that version changes; false when there is none.
     */
    override fun observeIsCached(versionId: Long, docId: Long, pageId: Long): Flow<Boolean> {
        return appDatabase.versionsDao().getOlderDownloadedVersion(versionId = versionId, documentId = docId).flatMapLatest {
            pageInVersion(pageId, it)
        }
    }

    /**
     * Like observePageIds, but compares against the older downloaded version instead of the newer
     * one.
     */
    override fun observeChapterIds(versionId: Long, docId: Long): Flow<List<Long>> {
        return appDatabase.versionsDao().getOlderDownloadedVersion(versionId = versionId, documentId = docId).flatMapLatest {
            missingPageIds(versionId, it)
        }
    }

    override suspend fun loadDocumentInfo(documentId: Long): DocumentVersionExtended? {
        // The DAO gives null for a version it does not hold.
        return appDatabase.versionsDao().getVersionDetails(documentId)?.toDto()
    }

    /**
     * Emits null while no version with this id is stored.
     */
    override fun observeDocument(documentId: Long): Flow<DocumentVersion?> {
        return appDatabase.versionsDao().getLatestVersion(documentId).map { it?.toDto() }
    }

    override fun observePages(): Flow<List<Document2>> = documentsFlow

    override fun observePageCount(docId: Long): Flow<Int> {
        return appDatabase.versionsDao().getVersionCount(docId)
    }

    /**
     * Writes isRead into the download flag of every id in pageIds, spread into the DAO's vararg.
     */
    override suspend fun markPagesRead(pageIds: List<Long>, isRead: Boolean) {
        appDatabase.versionsDao().updateVersionsDownloadFlag(
            flag = isRead,
            ids = *pageIds.toLongArray()
        )
    }

    /**
     * Like observeIsCached, but checks the newer downloaded version.
     */
    override fun observeIsReadable(
        versionId: Long,
        docId: Long,
        pageId: Long
    ): Flow<Boolean> {
        return appDatabase.versionsDao().getNewerDownloadedVersion(versionId = versionId, documentId = docId).flatMapLatest {
            pageInVersion(pageId, it)
        }
    }

    // Pages of the version that the other downloaded version lacks; none when there is no other.
    private fun missingPageIds(versionId: Long, other: VersionEntity?): Flow<List<Long>> =
        if (other == null) flowOf(emptyList())
        else appDatabase.pagesDao().observeMissingPageIds(versionId, other.versionId)

    // Whether the other downloaded version holds the page too; false when there is no other.
    private fun pageInVersion(pageId: Long, other: VersionEntity?): Flow<Boolean> =
        if (other == null) flowOf(false)
        else appDatabase.pagesDao().getPagesVersionIdForVersion(pageId, other.versionId).map { it.isNotEmpty() }

    /**
     * A null listener is ignored; adding the same listener twice stores it twice.
     */
    override fun addSyncListener(listener: DocumentsRepository.DocumentSyncListener?) {
        listener?.let { handlers += it }
    }

}
