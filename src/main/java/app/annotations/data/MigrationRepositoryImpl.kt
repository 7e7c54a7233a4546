/*
 * Copies a legacy reader's stored data into the Room database and the DataStore stores, then
 * removes the legacy files. performDataMigration drives the run. It raises migrationRunning and
 * upgrades and starts the legacy client. It then opens the database and runs the library, pak and
 * account, annotation and news copies inside one Room transaction. After that it applies the
 * stored locale and deletes the legacy database and properties files. Each copy step reads lists
 * from the legacy client, maps each item with a private to...Dto function and bulk-inserts the
 * result, while isOnline and observeOnline expose the legacy file's presence and the running flag.
 */
package app.annotations.data

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.datastore.core.DataStore
import androidx.room.withTransaction
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadState
import app.annotation.PageInfo
import app.annotation.SyncState
import app.annotations.domain.ConnectionMonitor
import app.entity.CategoryEntity
import app.entity.CategoryLink
import app.entity.DocumentEntity
import app.entity.DocumentKind
import app.entity.MediaEntity
import app.entity.MediaKey
import app.entity.NewsEntity
import app.entity.PageEntity
import app.entity.PageToVersionEntity
import app.entity.PakEntity
import app.entity.VersionEntity
import app.legacy.LegacySettings
import app.reader.ReaderApp
import app.settings.ApiTokens
import app.settings.ReaderAccountState
import app.settings.ReaderData
import app.settings.UserPreferences
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationEntity
import annotation.entity.AnnotationFolderEntity
import annotation.entity.AnnotationKind
import annotation.entity.AnnotationPlaceEntity
import annotation.entity.AnnotationToAnnotationFolderEntity
import annotation.entity.MarkColor
import com.cyvotra.mylbw.api.UpgradeException
import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider
import com.cyvotra.mylbw.api.impl.dto.SocialNet
import com.cyvotra.mylbw.model.Annotation
import com.cyvotra.mylbw.model.AnnotationContent
import com.cyvotra.mylbw.model.AnnotationPlace
import com.cyvotra.mylbw.model.Category
import com.cyvotra.mylbw.model.Document
import com.cyvotra.mylbw.model.EmbeddedMedia
import com.cyvotra.mylbw.model.Group
import com.cyvotra.mylbw.model.News
import com.cyvotra.mylbw.model.Pak
import com.cyvotra.mylbw.model.Version
import de.peltetro.lookup.data.source.local.AppDatabase
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Every step reads from the one legacy client built here, so init must have set its storage path
 * before performDataMigration runs; one instance also holds the running flag and the lazily built
 * legacy settings for the whole run.
 */
class MigrationRepositoryImpl(
    private val applicationContext: Context,
    private val legacyAvailable: Boolean,
    private val database: AppDatabase,
    private val readerAccountStateStore: DataStore<ReaderAccountState>,
    private val apiTokensStore: DataStore<ApiTokens>,
    private val userPreferencesStore: DataStore<UserPreferences>,
    private val json: Json,
) : ConnectionMonitor {

    /**
     * Set true at the start of performDataMigration and false after the legacy files are deleted;
     * observeOnline hands this flow out directly.
     */
    private val migrationRunning = MutableStateFlow(false)

    private val client = ReaderApp()

    /**
     * Built on first use, once the client and its context exist; the same instance serves the
     * reader error, API token, clear and locale reads.
     */
    private val legacySettings by lazy { LegacySettings(client.context.imageLoader) }

    init {
        // Points the legacy client at the app's external files directory, the same directory the
        // legacy database and properties files are looked up in; when that directory is
        // unavailable, the path passed is null.
        client.setStoragePath(applicationContext.getExternalFilesDir(null)?.absolutePath)
    }

    /**
     * An UpgradeException is printed and swallowed, so the migration continues after it; any other
     * exception escapes to performDataMigration before the transaction starts.
     */
    private fun performUpgrade() {
        try {
            client.upgradeAndStart()
        } catch (e: UpgradeException) {
            e.printStackTrace()
        }
    }

    private suspend fun migrateLibrary() {
        val documents = client.documentService.documents
        val readRightNotifications = client.documentService.readRightNotifications
        // associateBy keeps the last notification when one document id appears more than once; a
        // document with no notification gets a null end date.
        val readRightNotificationsMap = readRightNotifications.associateBy { it.documentId }
        // A null document list skips only the document insert; versions, pages, media and
        // categories are still copied.
        if (documents != null) {
            val documentDtos = documents.map { document ->
                val readRightEndDate = readRightNotificationsMap[document.documentId]?.readRightEndDate

                toDocumentDto(document = document, readRightEndDate = readRightEndDate?.time)

            }
            database.documentsDao().insertDocuments(documentDtos.toTypedArray())
        }
        val versions = client.documentService.versions

        val versionDtos = versions.map { version ->
            toVersionDto(version)
        }
        database.versionsDao().insertVersions(versionDtos.toTypedArray())

        // A page is LOADED only when the legacy page was downloaded, otherwise NONE; media use the
        // same rule.
        val pages = client.context.pageRepository.findAll().map {
            PageEntity(
                id = it.pageId,
                documentId = it.documentId,
                loadingStatus = if (it.isDownloaded) LoadState.LOADED else LoadState.NONE
            )
        }

        val pageToVersions = client.context.pagePositionRepository.findAll().map {
            // The legacy info column is JSON text decoded into PageInfo; text that fails to decode
            // throws, which aborts the surrounding Room transaction and rolls back every row
            // copied so far in this run.
            val pageInfo = json.decodeFromString(PageInfo.serializer(), it.info)

            PageToVersionEntity(
                pageId = it.pageId,
                versionId = it.versionId,
                number = it.position,
                info = pageInfo
            )
        }
        database.pagesDao().insertPagesAndRelations(pages, pageToVersions)

        val mediaList = client.context.embeddedMediaRepository.findAll()
            .map { toMediaDto(it) }
        database.mediaDao().insertMedia(mediaList)

        // Media rows are inserted first, then the media-to-version links built from the legacy
        // version mappings.
        val mediaToVersion = client.context.embeddedMediaRepository.findVersionMappings()
            .map { MediaKey(it.mediaId, it.versionId) }
        database.mediaDao().insertMediaRelations(mediaToVersion)

        val categoryDtos = client.context.categoryDao.findAll().map { category ->
           toCategoryDto(category)
        }
        // The returned ids are not used, because toCategoryDto already carries each legacy
        // category id over.
        database.categoriesDao().insertCategoriesReturningIds(categoryDtos.toTypedArray())

        val categoryToDocs = client.context.categoryDao.categoryRelations
            .map { CategoryLink(it.categoryId, it.documentId) }
        database.categoriesDao().insertCategoryLinks(*categoryToDocs.toTypedArray())
    }

    /**
     * Annotations are inserted before their places, attachments, folders and folder links, so each
     * link row follows the rows it names.
     */
    private suspend fun migrateAnnotations() {
        val annotations = client.context.annotationStore.findAll()
            .map { toAnnotationDto(it) }
        database.annotationsDao().insertAnnotations(annotations.toTypedArray())

        val annotationPlaces = client.context.annotationPlaceSource.findAll()
            .map { toPlaceDto(it) }
        database.annotationsDao().insertAnnotationPlaces(annotationPlaces.toTypedArray())

        val annotationAttachments = client.context.contentStore.findAll()
            .mapNotNull { toAnnotationContentDto(it) }
        database.annotationsDao().insertAttachments(annotationAttachments.toTypedArray())

        val annotationFolders = client.context.groupRepository.findAll()
            .map { toGroupDto(it) }
        database.annotationsDao().insertFolders(annotationFolders.toTypedArray())

        val annotationToFolder = client.context.annotationStore.groupRelations
            .map { AnnotationToAnnotationFolderEntity(it.annotationUuid, it.groupUuid) }
        database.annotationsDao().insertAnnotationRelations(*annotationToFolder.toTypedArray())

        // This DataStore write is not part of the Room transaction, so it is kept even if a later
        // step throws and the database is rolled back.
        userPreferencesStore.updateData {
            it.copy(
                defaultAnnotationFolderUuid = client.context.annotationStore.defaultGroupUuid
            )
        }
    }

    private suspend fun migrateNews() {
        val news = client.context.newsRepository.findAll()
            .map { toNewsDto(it) }
        database.fileDao().insertFiles(news.toTypedArray())
    }

    private suspend fun migratePaksAndAccountState() {
        val pakList = client.pakService.paks
            .map { toPakDto(it) }
        // Paks are stored through the tag DAO, each mapped field by field by toPakDto.
        database.tagDao().insertTags(pakList.toTypedArray())

        val readerLogin = client.accountSource.userName
        val provider = client.accountSource.loginProvider
        val isValid = client.context.readerPreferences.isValidated
        // Holds the legacy reader error when there is one. Otherwise it holds a message key, but
        // only when the account is not valid.
        val error = legacySettings.getReaderError() ?: if (!isValid) "reader.is.missing.in.installation" else null
        val socialNetworkUserName = client.context.readerPreferences.info?.displayName

        // Without a legacy login the stored account state is left untouched, whatever the validity
        // and error values are.
        if (readerLogin != null) {
            readerAccountStateStore.updateData {

                // With a social-network provider, or when legacy is available, a non-empty
                // social-network user name is shown. In every other case the login itself is shown.
                val displayedName = if (provider.type != SocialNet.NONE || legacyAvailable) {
                    if (!socialNetworkUserName.isNullOrEmpty()) socialNetworkUserName else readerLogin
                } else {
                    readerLogin
                }

                // The whole stored state is replaced, not derived from the previous value passed
                // to updateData.
                ReaderAccountState(
                    ReaderData(
                        login = readerLogin,
                        displayedName = displayedName,
                        socNetId = resolveProviderId(provider),
                        isValid = isValid,
                        error = error,
                    )
                )
            }
        }

        val apiToken = legacySettings.getApiToken()

        // The legacy settings are cleared only after a token was found and stored; with no token
        // they stay as they are.
        if (apiToken != null) {
            apiTokensStore.updateData { it.copy(registrationToken = apiToken) }
            legacySettings.clear()
        }
    }

    /**
     * An empty legacy locale leaves the application locales unchanged; otherwise the string is
     * read as comma-separated language tags, so "de,en" sets a list of two locales.
     */
    private fun applyLocale() {
        val locale = legacySettings.getLocale()
        if (locale.isNotEmpty()) {
            AppCompatDelegate.setApplicationLocales(
                LocaleListCompat.forLanguageTags(locale)
            )
        }
    }

    /**
     * File.delete returns false instead of throwing when a file is missing, and both results are
     * ignored.
     */
    private fun deleteLegacyFiles() {
        legacyDatabaseFile().delete()
        legacyPropertiesFile().delete()
    }

    private fun resolveProviderId(provider: ReaderLoginProvider?): Long? {
        // The partner provider's id is the provider's remote id. A value that is not numeric
        // yields null rather than throwing.
        return provider?.providerId?.toLongOrNull()
    }

    private fun toNewsDto(news: News): NewsEntity =
        with(news) {
            NewsEntity(
                id = id,
                timestamp = date.time,
                title = title,
                description = shortContent,
                versionId = filterVersion,
                category = filterCategory,
                isNew = !isViewed,
            )
        }

    private fun toPakDto(pak: Pak): PakEntity =
        with(pak) {
            PakEntity(
                code = login,
                password = password,
                isActivated = isActivated,
                isValid = isValid,
                isBlocked = isBlocked,
                isReader = isReader,
                error = error,
            )
        }

    /**
     * lastPage is lastSeenPage minus one, clamped at zero: 5 becomes 4, while 1 and 0 both become
     * 0.
     */
    private fun toVersionDto(version: Version): VersionEntity =
        with(version) {
            val size0 = pageCount.toLong()
            // Types outside the known codes fall back to LBW, and the version is Loaded only in
            // the DOWNLOADED state, None in every other state.
            VersionEntity(
                versionId = versionId,
                documentId = documentId,
                0,
                own = isOwner,
                hasProduct = false,
                concurrentOnly = isConcurrentOnly,
                title = title,
                titleShort = titleshort,
                subtitle = subtitle,
                description = description,
                null,
                edition = edition,
                editionShort = editionShort,
                authors = authors,
                isbn = isbn,
                shopUrl = null,
                trial = isTrialReading,
                toSale = false,
                pod = false,
                numberOfPages = size0,
                pdfSize = size,
                trialPdfSize = trialSize,
                printShop = isPrintShop,
                publisherName = publisherName,
                language = "",
                series = series,
                type = toDocumentType(documentType.toShort()) ?: DocumentKind.LBW,
                isFavorite = isOnDesk,
                coverLoadingStatus = if (isCoverDownloaded) LoadState.LOADED else LoadState.NONE,
                loadingStatus = if (state == Version.VersionState.DOWNLOADED)
                    ExtendedLoadingStatus.Loaded else ExtendedLoadingStatus.None,
                lastPage = max(lastSeenPage - 1, 0)
            )
        }

    /**
     * Codes outside 1 to 7 return null; both callers then fall back to DocumentKind.LBW.
     */
    private fun toDocumentType(type: Short): DocumentKind? =
        when (type.toInt()) {
            1 -> DocumentKind.LBW
            2 -> DocumentKind.NEWSPAPER
            3 -> DocumentKind.JOURNAL
            4 -> DocumentKind.BOOK
            5 -> DocumentKind.CATALOG
            6 -> DocumentKind.PROSPECT
            7 -> DocumentKind.MANUAL
            else -> null
        }

    private fun toAnnotationContentDto(content: AnnotationContent): AnnotationAttachmentEntity? =
        with(content) {
            // Sound maps to Audio and URL to Link; any other legacy type yields null, and the
            // whole attachment is dropped.
            val type = when (type) {
                AnnotationContent.ContentType.Sound -> AnnotationAttachmentEntity.ContentType.Audio
                AnnotationContent.ContentType.Image -> AnnotationAttachmentEntity.ContentType.Image
                AnnotationContent.ContentType.PDF -> AnnotationAttachmentEntity.ContentType.PDF
                AnnotationContent.ContentType.URL -> AnnotationAttachmentEntity.ContentType.Link
                AnnotationContent.ContentType.Text -> AnnotationAttachmentEntity.ContentType.Text
                AnnotationContent.ContentType.GaDrawing -> AnnotationAttachmentEntity.ContentType.GaDrawing
                AnnotationContent.ContentType.GaText -> AnnotationAttachmentEntity.ContentType.GaText
                else -> null
            }
            if (type != null) {
                // The sync state is checked in order: new or needing update, then modified, then
                // deleted. A row that is both new and deleted therefore becomes New.
                AnnotationAttachmentEntity(
                    uuid = uuid,
                    annotationUuid = annotationUuid,
                    contentType = type,
                    content = note,
                    updateTimestamp = updateTime.time,
                    syncState = if (isNew || isNeedUpdate) SyncState.New
                    else if (isModified()) SyncState.Modified
                    else if (isDeleted()) SyncState.Deleted
                    else SyncState.UpToDate
                )
            } else null
        }

    private fun toGroupDto(group: Group): AnnotationFolderEntity =
        with(group) {
            // version is widened to Long; the sync state follows the same order of checks as
            // attachments.
            AnnotationFolderEntity(
                uuid = uuid,
                title = name,
                isOwned = isMaster,
                isShared = isShared,
                shareName = shareName,
                version = version.toLong(),
                syncState = if (isNew || isNeedUpdate) SyncState.New
                else if (isModified()) SyncState.Modified
                else if (isDeleted()) SyncState.Deleted
                else SyncState.UpToDate
            )
        }

    private fun toPlaceDto(place: AnnotationPlace): AnnotationPlaceEntity =
        with(place) {
            // The page and word bounds and the annotated text are passed by position after
            // syncState and copied unchanged.
            AnnotationPlaceEntity(
                uuid = uuid,
                annotationUuid = annotationUuid,
                versionId = versionId,
                updateTimestamp = updateTime.time,
                syncState = if (isNew || isNeedUpdate) SyncState.New
                else if (isModified()) SyncState.Modified
                else if (isDeleted()) SyncState.Deleted
                else SyncState.UpToDate,
                startPage,
                endPage,
                startWord,
                endWord,
                annotatedText
            )
        }

    private fun toAnnotationDto(annotation: Annotation): AnnotationEntity =
        with(annotation) {
            // Unmapped annotation types become MARKED, while an unmapped color becomes null;
            // isForceSync also yields New, a flag only annotations check.
            AnnotationEntity(
                uuid = uuid,
                type = when (type) {
                    Annotation.AnnotationType.Mark -> AnnotationKind.MARKED
                    Annotation.AnnotationType.Crossed -> AnnotationKind.STRIKETHROUGH
                    Annotation.AnnotationType.Underline -> AnnotationKind.UNDERLINE
                    Annotation.AnnotationType.AnnotTypeBookmark -> AnnotationKind.BOOKMARK
                    Annotation.AnnotationType.GRAPHICAL -> AnnotationKind.GRAPHIC
                    else -> AnnotationKind.MARKED
                },
                markColor = when (color) {
                    Annotation.AnnotationColor.Yellow -> MarkColor.YELLOW
                    Annotation.AnnotationColor.Green -> MarkColor.GREEN
                    Annotation.AnnotationColor.Red -> MarkColor.PINK
                    Annotation.AnnotationColor.Blue -> MarkColor.BLUE
                    else -> null
                },
                updateTimestamp = updateTime.time,
                syncState = if (isNew || isNeedUpdate || isForceSync) SyncState.New
                else if (isModified()) SyncState.Modified
                else if (isDeleted()) SyncState.Deleted
                else SyncState.UpToDate
            )
        }

    private fun toCategoryDto(category: Category): CategoryEntity =
        with(category) {
            // A legacy remoteId of -1 is stored as null; any other value, and the local id and
            // order, are copied as they are.
            CategoryEntity(
                id = id,
                remoteId = if (remoteId == -1L) null else remoteId,
                orderliness = order,
                name = name
            )
        }

    private fun toDocumentDto(document: Document, readRightEndDate : Long?): DocumentEntity =
        with(document) {
            // revision is zero and publisherName is empty; notificationTime is the read-right end
            // date passed in, null when the document had no notification.
            DocumentEntity(
                id = documentId,
                revision = 0,
                orderliness = sort,
                hasProduct = false,
                notificationTime = readRightEndDate,
                title = title,
                titleShort = titleshort,
                publisherName = "",
                description = description,
                authors = authors,
                isbn = isbn,
                type = toDocumentType(documentType.toShort()) ?: DocumentKind.LBW,
                language = language,
                series = series,
                null,
                extension = extension,
                archive = isArchive,
                archiveName = archiveName,
                shopUrl = null,
                singleCover = isSingleCover,
                coverLoadingStatus = if (isCoverDownloaded) LoadState.LOADED else LoadState.NONE
            )
        }

    private fun toMediaDto(media: EmbeddedMedia) =
        MediaEntity(media.mediaId, media.documentId, if (media.isDownloaded) LoadState.LOADED else LoadState.NONE)

    /**
     * isOnline and deleteLegacyFiles use this same path, so isOnline turns false once the deletion
     * succeeds.
     */
    private fun legacyDatabaseFile() = File(applicationContext.getExternalFilesDir(null), "db.mv.db")

    private fun legacyPropertiesFile() = File(applicationContext.getExternalFilesDir(null), "/application.properties")

    /**
     * True until deleteLegacyFiles removes the legacy database file at the end of a completed run.
     */
    override fun isOnline(): Boolean = legacyDatabaseFile().exists()

    /**
     * Emits the migrationRunning flag: true from the start of a run until its last step.
     */
    override fun observeOnline(): Flow<Boolean> = migrationRunning

    // Copies all legacy data into the new database, then removes the legacy files.
    override suspend fun performDataMigration() = withContext(Dispatchers.IO) {
        // Raised before the upgrade, so observers see the run for its whole length.
        migrationRunning.value = true
        // Runs before any read, since every copy step below reads from the started client.
        performUpgrade()
        // Opened first: a new database queues its clean as it is created, so the copy comes after.
        database.openHelper.writableDatabase
        // One transaction, so the library sync that runs at the same start cannot replace a
        // document between the copy of its versions and that of the places on them.
        database.withTransaction {
            migrateLibrary()
            migratePaksAndAccountState()
            migrateAnnotations()
            migrateNews()
        }
        // Runs only after the transaction has committed. If the transaction throws, this step, the
        // file deletion and the flag reset are all skipped, and the legacy files stay.
        applyLocale()
        deleteLegacyFiles()
        migrationRunning.value = false
    }
}
