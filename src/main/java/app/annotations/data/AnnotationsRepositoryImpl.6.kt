package app.annotations.data

import android.content.Context
import app.annotation.Annotation2
import app.annotation.SyncState
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import kotlinx.coroutines.flow.Flow
import app.settings.UserPreferences
import annotation.UpdateInfoDTO
import annotation.entity.AnnotationEntity
import annotations.converters.StoragePaths
import api.auth.AnnotationApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import result2.Result
import result2.toUnitResult
import app.annotations.domain.DownloadRepository

class AnnotationsRepositoryImpl(
    private val dao: AnnotationsDao,
    private val versionsDao: VersionsDao,
    private val settings: PagesDao,
    private val settingsStore: f3.e_2<UserPreferences>,
    private val annotationApi: AnnotationApi,
    private val preferences: DownloadRepository,
    private val accountRepository: AccountRepository,
    private val context: Context,
    private val dispatcher: xj.a_2,
    private val annotationDaoBuilder: DownloadRepository.DownloadCallback,
    private val accountListener: AccountRepository.AccountListener,
    private val folderUuidFlow: Flow<String>,
    private val isSyncingFlow: Flow<Boolean>,
) : DocumentStore {

    private suspend fun performAnnotationsSync(
        uaDTOs: List<UpdateInfoDTO>,
        deepSync: Boolean = false
    ): Result<Unit> {
        val localAnnotations = dao.getAllAnnotations()

        // Each remote entry is removed from this map when a local annotation claims it, so
        // whatever is left afterwards exists only on the server and must be fetched.
        val mutableUAs = uaDTOs.associate { it.uuid to it.time }.toMutableMap()
        val annotationsToUpdate = mutableListOf<String>()
        localAnnotations.forEach { ua ->
            val remoteTime = mutableUAs.remove(ua.uuid)
            if (remoteTime == null) {
                // A deep sync never deletes local annotations that are missing from the server
                // list; only a regular sync treats absence as a remote deletion.
                if (!deepSync) {
                    deleteAnnotationEntity(ua, true)
                }
            } else if (remoteTime.time != ua.updateTimestamp) {
                annotationsToUpdate.add(ua.uuid)
            } else {
                // Equal timestamps mean the server already holds this version, so a pending New or
                // Modified state is settled without a fetch.
                if (ua.syncState == SyncState.New || ua.syncState == SyncState.Modified) {
                    dao.insertAnnotations(ua.copy(syncState = SyncState.UpToDate))
                }
            }
        }

        annotationsToUpdate.addAll(mutableUAs.keys)
        val newAnnotations = fetchInChunks(
            data = annotationsToUpdate,
            blockBuilder = { annotationApi.getBatchAnnotations(it) },
        )
        // On a failed fetch nothing is written, and the error is returned as the overall result.
        if (newAnnotations !is Result.Success) {
            return newAnnotations.toUnitResult()
        }

        newAnnotations.data.forEach { ua ->
            val syncEntity = AnnotationEntity.fromDto(ua, SyncState.UpToDate)
            dao.reassignAnnotationFolders(syncEntity, ua.folders)
        }

        return newAnnotations.toUnitResult()
    }

    /**
     * Places sync by the same rules as annotations: drop local entries the server no longer lists
     * (unless deepSync), refetch changed or new ones, and mark matching ones UpToDate.
     */
    private suspend fun performAnnotationPlacesSync(
        uaDTOs: List<UpdateInfoDTO>,
        deepSync: Boolean = false
    ): Result<Unit> {
        val localAnnotationPlaces = dao.getAllPlaces()

        val mutableUAs = uaDTOs.associate { it.uuid to it.time }.toMutableMap()
        val annotationPlacesToUpdate = mutableListOf<String>()
        localAnnotationPlaces.forEach { place ->
            val updateTimestamp = mutableUAs.remove(place.uuid)
            if (updateTimestamp == null) {
                if (!deepSync) {
                    dao.deleteTagsByUuids(place.uuid)
                }
            } else if (updateTimestamp.time != place.updateTimestamp) {
                annotationPlacesToUpdate.add(place.uuid)
            } else {
                if (place.syncState == SyncState.New || place.syncState == SyncState.Modified) {
                    dao.insertAnnotationPlaces(place.copy(syncState = SyncState.UpToDate))
                }
            }
        }

        val remainingUAs = mutableUAs.keys
        annotationPlacesToUpdate.addAll(remainingUAs)

        val newAnnotationPlaces = fetchInChunks(
            data = annotationPlacesToUpdate,
            blockBuilder = { annotationApi.getBatchAnnotationsPlaces(uaUuid = it) },
        )
        if (newAnnotationPlaces !is Result.Success) {
            return newAnnotationPlaces.toUnitResult()
        }

        // Places are read again here because the loop above may have changed the table.
        val allPlaces = dao.getAllPlaces()

        val annotationPlacesToDelete = buildAnnotationPlacesWithAnnotatedText(
            newAnnotationPlaces.data,
            allPlaces,
            versionsDao,
            settings,
            preferences
        )

        // Every place returned by buildAnnotationPlacesWithAnnotatedText is deleted in a single
        // call.
        dao.deleteAnnotationPlaces(*annotationPlacesToDelete.toTypedArray())

        return newAnnotationPlaces.toUnitResult()
    }

    /**
     * Vezme soubor přidružený k UA z disku a vytvoří z ní MultiPart část pro upload.
     */
    private fun createFilePart(annotation: Annotation2): MultipartBody.Part? {
        // With no file on disk for this uuid, null is returned and the caller sends no file part.
        val existingFile = StoragePaths.findFileByUuid(context, annotation.uuid)
        if (existingFile != null) {
            val requestBody = existingFile.asRequestBody("application/octet-stream".toMediaType())
            // The form field is always named "files", and the disk file name is kept as the part's
            // file name.
            val filePart = MultipartBody.Part.createFormData("files", existingFile.name, requestBody)
            return filePart
        }
        return null
    }
}
