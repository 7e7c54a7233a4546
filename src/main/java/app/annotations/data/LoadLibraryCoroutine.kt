package app.annotations.data

import app.annotation.ExtendedLoadingStatus
import app.entity.DocumentEntity
import app.entity.VersionEntity
import app.remote.dto.CategoryLibraryDTO
import app.remote.dto.Document2
import app.remote.dto.DocumentMetadataDTO
import app.remote.dto.VersionLibraryDTO
import app.remote.dto.VersionMetadataDTO
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.flow.first

/**
 * Syncs the local database with the fetched library: upserts documents and versions, re-handles
 * page files, deletes stale rows, then syncs categories. incompatibleTrials is filled here and
 * read by the page step below.
 */
suspend fun DocumentsRepositoryImpl.loadLibraryCoroutine(
    appDatabase: AppDatabase,
    currentDocumentIds: Set<Long>,
    currentVersionIds: Set<Long>,
    documentsMetadata: List<DocumentMetadataDTO>,
    versions: List<VersionMetadataDTO>,
    documentsRepository: DocumentsRepositoryImpl,
    categories: List<CategoryLibraryDTO>,
    documents: List<Document2>,
    documentsMap: Map<Long, Document2>,
    versionsMap: Map<Long, Pair<Long, VersionLibraryDTO>>,
    incompatibleTrials: MutableList<Long>
) {
    // ids stored locally that are no longer part of the library

    val oldDocumentIds = appDatabase.publicationDao().getDocumentIds().first()
        .toSet().minus(currentDocumentIds)

    // Both stale-id sets are taken before any insert or update, so they reflect the stored state
    // at entry.
    val oldVersionsIds = appDatabase.tagDao().getAllVersionIds().first()
        .toSet().minus(currentVersionIds)

    //insert or update the updated entries

    // insert or update the new or updated documents.
    documentsMetadata.forEach { documentMetadata ->
        val documentLibrary =
            documentsMap[documentMetadata.documentId] ?: return@forEach
        val documentEntity =
            DocumentEntity.fromDto(documentLibrary, documentMetadata)

        // Chooses insert or update by whether a row with this id already exists.
        when (appDatabase.publicationDao().getDocument(documentEntity.id)) {
            null -> {
                appDatabase.publicationDao().insertDocuments(arrayOf(documentEntity))
            }

            else -> {
                appDatabase.publicationDao().updateDocuments(arrayOf(documentEntity))
            }
        }
    }

    // Versions missing from versionsMap are skipped, like documents missing from documentsMap.
    versions.forEach { versionMetadata ->
        val (categoryId, versionLibrary) = versionsMap[versionMetadata.id] ?: return@forEach
        val versionEntity =
            VersionEntity.fromDto(categoryId, versionLibrary, versionMetadata)
        val currentVersion =
            appDatabase.tagDao().getLatestVersion(versionEntity.versionId).first()

        when (currentVersion) {
            null -> {
                appDatabase.tagDao().updateVersions(arrayOf(versionEntity))
            }

            else -> {
                // A changed trial flag marks the version, so its pages are handled below as if the
                // version were no longer current.
                if (currentVersion.isTrial != versionMetadata.trial) incompatibleTrials += versionMetadata.id
                // Keeps the stored favorite flag and loading status; lastPage resets to 0 when the
                // trial flag changed, since the stored page belongs to the other edition.
                appDatabase.tagDao().insertVersions(
                    arrayOf(
                        versionEntity.copy(
                            isFavorite = currentVersion.isFavorite,
                            loadingStatus = currentVersion.loadingStatus,
                            lastPage = if (currentVersion.isTrial != versionEntity.isTrial) 0
                            else currentVersion.lastPage
                        )
                    )
                )
            }
        }
    }

    // handle the files of versions that are no longer current

    documentsRepository.observePages().first().forEach { page ->
        page.versions.forEach { version ->
            if (version.versionId in currentVersionIds && version.versionId !in incompatibleTrials) {
                // still current, keep as is
            } else if (version.loadingStatus == ExtendedLoadingStatus.Loaded) {
                // Loaded files of a stale or trial-switched version are cancelled; the None status
                // needs nothing.
                documentsRepository.documentFilesRepository.cancelPage(page.id, version.versionId)
            } else if (version.loadingStatus == ExtendedLoadingStatus.None) {
                // skip
            } else {
                // Any other status, such as one still in progress, is retried.
                documentsRepository.documentFilesRepository.retryPage(page.id, version.versionId)
            }
        }
    }

    // delete the old documents
    appDatabase.publicationDao().deleteDocuments(oldDocumentIds.toList())

    // delete the old versions
    appDatabase.tagDao().deleteVersionWithIds(oldVersionsIds.toList())

    // synchronizing categories

    documentsRepository.resumeSyncCategories(
        documentsRepository.appDatabase.versionDao(),
        categories,
        documents
    )
}
