/*
 * Small helpers for the annotations repository. Some flows map database entities to domain
 * annotations, and others pull one preference string out of UserPreferences. Copy-based setters
 * change one preference or reset the sync counters. There is also a sync-required test and the
 * download callback that ties annotation transfer and fetch to page downloads. The flows are cold:
 * each collect starts its own upstream collection through a new collector and keeps no state.
 * Setters and readers pair up on the same fields, such as DefaultFolderUuidSetter with
 * FirstSettingStringFlow.
 */
package app.annotations.data

import app.annotations.domain.DownloadRepository
import annotation.entity.PlacedAnnotationEntity
import annotation.entity.PlacedAnnotationWithAllAttachmentsEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import app.annotation.AnnotationWithAttachments
import app.annotation.PageWord
import app.annotation.PlacedAnnotation
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences

/**
 * Transforms [PlacedAnnotationWithAllAttachmentsEntity] to [AnnotationWithAttachments].
 */
class RegularAnnotationsFlow(
    private val upstream: Flow<List<PlacedAnnotationWithAllAttachmentsEntity>>
) : Flow<List<AnnotationWithAttachments>> {

    /**
     * Each collect starts a new collection of the upstream flow. No state is kept between
     * collectors.
     */
    override suspend fun collect(collector: FlowCollector<List<AnnotationWithAttachments>>) {
        // Wraps the caller's collector, so every upstream list passes through the mapper before it
        // reaches the caller.
        val downstream: FlowCollector<List<PlacedAnnotationWithAllAttachmentsEntity>> =
            RegularAnnotationsCollector(collector)
        // Returns only when the upstream completes or the collection is cancelled, and the Unit
        // result is simply passed back.
        val collect: Unit = upstream.collect(downstream)

        return collect
    }

    /**
     * Holds only the downstream collector. emit maps each list and forwards it in the same
     * coroutine.
     */
    class RegularAnnotationsCollector(
        private val downstream: FlowCollector<List<AnnotationWithAttachments>>
    ) : FlowCollector<List<PlacedAnnotationWithAllAttachmentsEntity>> {

        /**
         * Each upstream list is mapped element by element in the same order. An empty list is
         * passed on as an empty list, not skipped.
         */
        override suspend fun emit(value: List<PlacedAnnotationWithAllAttachmentsEntity>) {
            val annotationsWithAttachments = value.map {
                it.toAnnotationWithAttachments()
            }
            downstream.emit(annotationsWithAttachments)
        }

    }
}

/**
 * Does for page annotations what RegularAnnotationsFlow does for annotations with attachments,
 * mapping each entity through toAnnotationEntity.
 */
class RegularPageAnnotationsFlow(
    private val upstream: Flow<List<PlacedAnnotationEntity>>
) : Flow<List<PlacedAnnotation>> {

    override suspend fun collect(collector: FlowCollector<List<PlacedAnnotation>>) {
        val downstream: FlowCollector<List<PlacedAnnotationEntity>> =
            RegularPageAnnotationsCollector(collector)

        val collect = upstream.collect(downstream)
        return collect
    }

    /**
     * A new instance is built on every collect, so no state survives between collectors.
     */
    class RegularPageAnnotationsCollector(
        private val downstream: FlowCollector<List<PlacedAnnotation>>
    ) : FlowCollector<List<PlacedAnnotationEntity>> {

        /**
         * The same one-to-one mapping as the full annotation flow: order and size are kept, and an
         * empty list is still emitted.
         */
        override suspend fun emit(value: List<PlacedAnnotationEntity>) {
            val annotationsEntity = value.map {
                it.toAnnotationEntity()
            }
            downstream.emit(annotationsEntity)
        }

    }
}

/**
 * Keeps no state, so one instance can serve every check. The counts and sync state are passed in
 * by the caller.
 */
class SyncRequiredCheck {

    // Sync is required while any pending count is non-zero or the state is not synced.
    suspend fun checkSyncRequired(
        annotationsChanged: Int,
        folderChanged: Int,
        settingsChanged: Int,
        syncPending: Int,
        settings: AnnotationsSyncState
    ): Boolean {
        // Any non-zero count means sync is required, including a negative one. With all counts
        // zero the result depends only on the synced state.
        return annotationsChanged != 0
                || folderChanged != 0
                || settingsChanged != 0
                || syncPending != 0
                || !settings.isSynced
    }
}

/**
 * Holds the uuid to write. An instance is called like a function on the current preferences and
 * returns a changed copy, leaving the object passed in as it was.
 */
class DefaultFolderUuidSetter(
    private val folderUuid: String
) {

    /**
     * Only the default folder uuid is replaced, and all other preferences carry over.
     */
    suspend operator fun invoke(settings: UserPreferences): UserPreferences =
        settings.copy(defaultAnnotationFolderUuid = folderUuid)
}

/**
 * Resets only the sync counters in the given state. No annotation rows are removed here.
 */
class AllAnnotationsDataDeleter {

    /**
     * Versions and the non-synced folder count go back to zero, and every other sync field is kept
     * as it was.
     */
    suspend operator fun invoke(settings: AnnotationsSyncState): AnnotationsSyncState =
        settings.copy(
            localAnnotationsVersion = 0,
            remoteAnnotationsVersion = 0,
            nonSyncedAnnotationFoldersCount = 0
        )
}

/**
 * A null email is stored as null, which clears the last export address.
 */
class ExportEmailSetter(
    private val email: String?
) {

    /**
     * Only the export email changes, and the rest of the preferences are copied as they were.
     */
    suspend operator fun invoke(settings: UserPreferences): UserPreferences =
        settings.copy(lastAnnotationsExportEmail = email)
}

class FolderSharingNameSetter(
    private val name: String?
) {

    /**
     * Copies the preferences with only the last folder sharing name changed, and a null name
     * clears it. SecondSettingStringFlow reads the name back.
     */
    suspend operator fun invoke(settings: UserPreferences): UserPreferences =
        settings.copy(lastAnnotationsFolderSharingName = name)
}

/**
 * Reads back the field that DefaultFolderUuidSetter writes, once for each preferences value.
 */
class FirstSettingStringFlow(
    private val upstream: Flow<UserPreferences>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        val downstream: FlowCollector<UserPreferences> = FirstSettingStringCollector(collector)
        upstream.collect(downstream)
    }

    class FirstSettingStringCollector(
        private val downstream: FlowCollector<String>
    ) : FlowCollector<UserPreferences> {

        /**
         * Every upstream value is forwarded, including repeats of the same uuid and null.
         */
        override suspend fun emit(value: UserPreferences) {
            downstream.emit(value.defaultAnnotationFolderUuid)
        }
    }
}

/**
 * Reads back the sharing name that FolderSharingNameSetter writes.
 */
class SecondSettingStringFlow(
    private val upstream: Flow<UserPreferences>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        val downstream: FlowCollector<UserPreferences> = SecondSettingStringCollector(collector)
        upstream.collect(downstream)
    }

    class SecondSettingStringCollector(
        private val downstream: FlowCollector<String?>
    ) : FlowCollector<UserPreferences> {

        /**
         * Repeated or null names are forwarded unchanged, since there is no distinct filter.
         */
        override suspend fun emit(value: UserPreferences) {
            downstream.emit(value.lastAnnotationsFolderSharingName)
        }
    }
}

/**
 * Reads back the export email that ExportEmailSetter writes.
 */
class ThirdSettingStringFlow(
    private val upstream: Flow<UserPreferences>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        val downstream: FlowCollector<UserPreferences> = ThirdSettingStringCollector(collector)
        upstream.collect(downstream)
    }

    class ThirdSettingStringCollector(
        private val downstream: FlowCollector<String?>
    ) : FlowCollector<UserPreferences> {

        /**
         * Repeated or null emails are forwarded unchanged.
         */
        override suspend fun emit(value: UserPreferences) {
            downstream.emit(value.lastAnnotationsExportEmail)
        }
    }
}

/**
 * Bound to one repository and called by the download side. A downloaded page leads to the transfer
 * and fetch of that version's annotations, and a failed page leads to their deletion.
 */
class DocumentOperationsHandler(
    private val repository: AnnotationsRepositoryImpl
) : DownloadRepository.DownloadCallback {

    // Nothing is transferred or fetched while the account flow reports false.
    override suspend fun onPageDownloaded(versionId: Long) {
        // Only the first value of the account flow is read, so a later change does not affect a
        // download already being handled.
        if (!repository.accountRepository.observeSyncEnabled().first()) {
            // A disabled account ends the call quietly, with no transfer, no fetch and no error.
            return
        }

        // Transfer runs before the fetch for the same version, and both run only when the account
        // check passes.
        repository.transferAnnotations(versionId)
        // Runs only after the transfer returns. If the transfer throws, the fetch is skipped and
        // the exception reaches the download side.
        repository.fetchVersionAnnotations(versionId)
    }

    override suspend fun onPageFailed(versionId: Long) {
        // Deletion runs whatever the account state is, unlike the download path above.
        repository.deleteVersionAnnotations(versionId)
    }
}

/**
 * The text of an annotated range: its words in order, separated by single spaces.
 */
fun List<PageWord>.buildAnnotatedText(): String = joinToString(" ") { it.word }
