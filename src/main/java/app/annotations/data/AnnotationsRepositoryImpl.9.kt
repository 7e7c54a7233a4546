package app.annotations.data

import android.content.Context
import androidx.datastore.core.DataStore
import api.auth.AnnotationApi
import app.dao2.AnnotationsDao
import app.dao2.PagesDao
import app.dao2.VersionsDao
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DownloadRepository
import annotation.entity.AnnotationAttachmentEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import model.Attachment
import app.annotation.Box
import app.annotation.GaMatrix
import app.annotation.GaPath
import app.annotation.ReaderState
import result2.Result
import app.settings.AnnotationsSyncState
import util.UuidGenerator

internal class AnnotationsRepositoryImpl(
    private val annotationsDao: AnnotationsDao,
    private val versionsDao: VersionsDao,
    private val pagesDao: PagesDao,
    private val dataStore: DataStore<AnnotationsSyncState>,
    private val annotationApi: AnnotationApi,
    private val downloadRepository: DownloadRepository,
    private val context: Context,
    private val json: Json,
    private val downloadRepositoryFactory: DownloadRepository.Factory,
    private val accountRepositoryFactory: AccountRepository.Factory,
    private val folderUuidFlow: Flow<String>,
    private val isSyncingFlow: Flow<Boolean>
) : DocumentStore {

    private val mutex = Mutex()

    /**
     * Personal folders are kept; every other folder is deleted, then every annotation, and only
     * after that is the delete timestamp written to the sync state. The result is always Success,
     * because no step here reports a failure.
     */
    suspend fun deleteAllAnnotationsData(): Result<Unit> =
        annotationsDao.getAllFolders()
            .forEach { folder ->
                if (!folder.isPersonal) {
                    deleteAnnotationFolderEntity(folder, true)
                }
            }
            .let {
                // This runs after the folder pass, so annotations that belonged to non-personal
                // folders may already be gone when this list is read.
                annotationsDao.getAllAnnotations()
                    .forEach { entity ->
                        deleteAnnotationEntity(entity, true)
                    }
                // The timestamp is taken from System.currentTimeMillis() when the update runs, so
                // it marks the end of the local wipe rather than its start.
                dataStore.updateData { syncState ->
                    syncState.copy(
                        annotationDataDeleteTimestamp = System.currentTimeMillis()
                    )
                }
                Result.Success(Unit)
            }

    override suspend fun removeAttachment(attachment: Attachment) {
        // The attachment is converted back into its entity form so it can be deleted by the same
        // path that removes stored rows; the false flag differs from the true passed during a full
        // wipe.
        deleteAttachment(AnnotationAttachmentEntity.fromAttachment(attachment), false)
    }

    override suspend fun addGaTextAttachment(
        documentId: Long,
        pageNumber: Int,
        box: Box,
        fontColor: Int,
        borderThickness: Int,
        borderColor: Int,
        backgroundColor: Int,
        fontSize: Int,
        text: String
    ): Attachment.GaTextAnnotation {
        // Attach to the page's existing annotation, creating one if the page has none yet
        val annotationUuid = annotationsDao.getAnnotationsGraphics(documentId, pageNumber)
            .firstOrNull()
            ?.annotation?.uuid ?: buildDocumentMeta(
            documentId,
            pageNumber,
            pageNumber,
            0,
            0,
            ReaderState.Failed,
            ""
        ).uuid

        // A fresh uuid is generated on every call, so calling twice with the same text and box
        // stores two separate attachments.
        return Attachment.GaTextAnnotation(
            uuid = UuidGenerator.generate(),
            annotationUuid = annotationUuid,
            box = box,
            fontColor = fontColor,
            borderThickness = borderThickness,
            borderColor = borderColor,
            backgroundColor = backgroundColor,
            fontSize = fontSize,
            text = text
        ).also { gaAnnotation ->
            annotationsDao.updateAttachments(AnnotationAttachmentEntity.fromAttachment(gaAnnotation))
        }
    }

    override suspend fun addGaPathAttachment(
        documentId: Long,
        pageNumber: Int,
        color: Int,
        thickness: Int,
        translucency: Int,
        scaleX: Float,
        scaleY: Float,
        translateX: Float,
        translateY: Float,
        path: GaPath
    ): Attachment.GaDrawingAnnotation {
        // Attach to the page's existing annotation, creating one if the page has none yet
        val annotationUuid = annotationsDao.getAnnotationsGraphics(documentId, pageNumber)
            .firstOrNull()
            ?.annotation?.uuid ?: buildDocumentMeta(
            documentId,
            pageNumber,
            pageNumber,
            0,
            0,
            ReaderState.Failed,
            ""
        ).uuid

        // The four scale and translate values are grouped into a GaMatrix, so the stored drawing
        // keeps the transform it was drawn under together with the path.
        return Attachment.GaDrawingAnnotation(
            uuid = UuidGenerator.generate(),
            annotationUuid = annotationUuid,
            color = color,
            thickness = thickness,
            translucency = translucency,
            matrix = GaMatrix(
                scaleX = scaleX,
                scaleY = scaleY,
                translateX = translateX,
                translateY = translateY
            ),
            path = path
        ).also { gaAnnotation ->
            annotationsDao.updateAttachments(AnnotationAttachmentEntity.fromAttachment(gaAnnotation))
        }
    }

    /**
     * The folder uuid flow is passed straight through as the sync name, with no mapping applied.
     */
    override fun getSyncName(): Flow<String> = folderUuidFlow

}
