/*
 * Backs the attachments screen for one placed annotation, chosen by the document, version and
 * annotation uuid read from saved state. Repository flows for the annotation and the sorted folder
 * list are combined with a one-off page status load and local UI flags into a single
 * AttachmentsState StateFlow. That state stays null until the annotation exists. A second stream
 * of the annotation's attachments, newest first, is split by subtype into notes, images, audios,
 * links and title entries. Public actions launch coroutines that write through the repository, and
 * the screen sees the results through the observed flows; only a failed PDF add is kept as an
 * interaction error.
 */
package de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import annotations.attachments.ui.AttachmentsState
import app.annotation.Annotation2
import app.annotation.AnnotationFolder
import app.annotation.DocumentVersionData
import app.annotation.PlacedAnnotation
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.api.ApplicationError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import reader.util.filterVisible
import reader.util.sortComparator
import reader.util.shareAnnotations
import result2.Result

class AttachmentsViewModel(
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: DownloadRepository,
    private val annotationsRepository: DocumentStore,
    state: SavedStateHandle,
    app: Application,
) : AndroidViewModel(app) {
    /**
     * All three keys must be present in saved state; a missing one throws at construction through
     * the non-null assertion.
     */
    private val documentId: Long = state["document_id"]!!
    private val versionId: Long = state["version_id"]!!
    private val annotationUuid: String = state["annotation_uuid"]!!

    /**
     * May emit null while no annotation matches, which makes the combined state null.
     */
    private val annotationFlow = annotationsRepository
        .observeDocumentMeta(versionId, annotationUuid)

    /**
     * The folders are sorted here, so the picker list in every state keeps this order.
     */
    private val annotationFoldersFlow =
        annotationsRepository.observeDocuments().map { it.sortedWith(sortComparator) }

    /**
     * Stays null until loadData finishes; it is combined only so that its update causes a new
     * emission.
     */
    private val pageDataState = MutableStateFlow<DocumentVersionData?>(null)
    private val folderPickerVisible = MutableStateFlow(false)
    private val createFolderDialogVisible = MutableStateFlow(false)
    /**
     * Holds the last error from addPDF until clearPendingFile resets it.
     */
    private val pendingFile = MutableStateFlow<ApplicationError?>(null)

    /**
     * With six sources, combine takes the array form, and each value is cast by its position.
     * Reordering the flows above breaks the casts. The four MutableStateFlows emit at once, so the
     * first state waits only on the two repository flows.
     */
    private val viewState = combine(
        annotationFlow,
        annotationFoldersFlow,
        pageDataState,
        pendingFile,
        folderPickerVisible,
        createFolderDialogVisible,
    ) { values ->
        val annotation = values[0] as PlacedAnnotation? ?: return@combine null
        @Suppress("UNCHECKED_CAST")
        val folders = values[1] as List<AnnotationFolder>
        // values[2] (page data) is not part of the state, it only triggers a new emission
        val error = values[3] as ApplicationError?
        val displayPicker = values[4] as Boolean
        val displayCreate = values[5] as Boolean
        AttachmentsState(
            pickerFolders = folders.filterVisible(),
            annotation = annotation,
            interactionError = error,
            displayAnnotationFolderPicker = displayPicker,
            displayFolderCreationDialog = displayCreate,
        )
    }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * No sharing operator is used, so each collector of a derived flow below collects this
     * upstream separately.
     */
    private val attachmentsFlow = annotationsRepository.observeAnnotationsOf(annotationUuid)
        .map { it.sortedByDescending { annotation -> annotation.updateTimestamp } }

    private val notesFlow = attachmentsFlow
        .map { it.filterIsInstance<Annotation2.TextAnnotation>() }

    private val imagesFlow = attachmentsFlow
        .map { it.filterIsInstance<Annotation2.ImageAnnotation>() }

    private val audiosFlow = attachmentsFlow
        .map { it.filterIsInstance<Annotation2.AudioAnnotation>() }

    private val weblinksFlow = attachmentsFlow
        .map { it.filterIsInstance<Annotation2.LinkAnnotation>() }

    private val pdfsFlow = attachmentsFlow
        .map { it.filterIsInstance<Annotation2.TitleAnnotation>() }

    init {
        // Runs once per ViewModel instance, so the page status is fetched once and never
        // refreshed.
        loadData()
    }

    fun getAudios(): Flow<List<Annotation2.AudioAnnotation>> = audiosFlow
    fun getImages(): Flow<List<Annotation2.ImageAnnotation>> = imagesFlow
    fun getWeblinks(): Flow<List<Annotation2.LinkAnnotation>> = weblinksFlow
    fun getPdfs(): Flow<List<Annotation2.TitleAnnotation>> = pdfsFlow
    fun getViewStateFlow(): StateFlow<AttachmentsState?> = viewState
    fun getNotes(): Flow<List<Annotation2.TextAnnotation>> = notesFlow

    private fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            pageDataState.value = documentFilesRepository.getPageStatus(
                docId = documentId,
                versionId = versionId,
            )
        }
    }

    fun hideCreateFolderDialog() {
        createFolderDialogVisible.value = false
    }

    fun hideFolderPicker() {
        folderPickerVisible.value = false
    }

    /**
     * Saves a copy with the new text and leaves the passed note unchanged. The list updates when
     * the repository flow emits.
     */
    fun editNote(note: Annotation2.TextAnnotation, text: String) {
        viewModelScope.launch(Dispatchers.IO) {
            note.copy(text = text).let { annotationsRepository.saveAnnotation(it) }
        }
    }

    fun editWeblink(weblink: Annotation2.LinkAnnotation, uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            weblink.copy(uri = uri).let { annotationsRepository.saveAnnotation(it) }
        }
    }

    fun showCreateFolderDialog() {
        createFolderDialogVisible.value = true
    }

    fun showFolderPicker() {
        folderPickerVisible.value = true
    }

    /**
     * Unlike most writes here, this runs on the main dispatcher and passes the folder uuids as
     * tags.
     */
    fun setupAnnotationFolders(
        annotation: PlacedAnnotation,
        folderUuids: List<String>,
    ) {
        viewModelScope.launch {
            annotationsRepository.attachTags(
                meta = annotation,
                tags = folderUuids,
            )
        }
    }

    /**
     * Takes one snapshot of each source with first(), so later changes are not reflected in what
     * is shared. A missing page or annotation throws inside the coroutine through the non-null
     * assertions. A null document only gives a null longTitle.
     */
    fun shareAnnotation() {
        viewModelScope.launch {
            val pageFlow = documentsRepository.observePage(documentId)
            val page = pageFlow.first()!!
            val documentFlow = documentsRepository.observeDocument(versionId)
            val document = documentFlow.first()
            val meta = annotationsRepository
                .observeDocumentMeta(versionId, annotationUuid)
                .first()!!
            val folders = annotationsRepository
                .observeAnnotationsOf(annotationUuid)
                .first()
            // pageTo adds one to pageToIndex, while pageFrom uses the display index as it is; for
            // example, pageToIndex 4 gives 5.
            shareAnnotations(
                context = getApplication(),
                documentTitle = page.title,
                longTitle = document?.edition,
                pageFrom = meta.place.pageFromDisplayIndex,
                pageTo = meta.place.pageToIndex + 1,
                annotationText = meta.place.annotatedText,
                attachmentsList = folders,
            )
        }
    }

    fun addAnnotationFolder(title: String) {
        viewModelScope.launch {
            annotationsRepository.deleteDocumentFile(title)
        }
    }

    /**
     * Each add method attaches to the annotation fixed by annotationUuid and ignores any result.
     * New items appear through attachmentsFlow.
     */
    fun addAudio(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.addAudioAttachment(
                annotationUuid = annotationUuid,
                uri = uri,
            )
        }
    }

    fun addImage(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.addImageAttachment(
                annotationUuid = annotationUuid,
                uri = uri,
            )
        }
    }

    fun addNote(text: String) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.addTextAttachment(
                annotationUuid = annotationUuid,
                text = text,
            )
        }
    }

    /**
     * Only this add reports failure: a Result.Error goes into pendingFile and shows up as
     * interactionError in viewState. Success is not otherwise signalled.
     */
    fun addPDF(title: String, uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = annotationsRepository.addPdfAttachment(
                annotationUuid = annotationUuid,
                title = title,
                uri = uri,
            )
            if (result is Result.Error) pendingFile.value = result.error
        }
    }

    fun addWeblink(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.addWeblinkAttachment(
                annotationUuid = annotationUuid,
                uri = uri,
            )
        }
    }

    /**
     * Until this is called, the error stays in every state emission.
     */
    fun clearPendingFile() {
        pendingFile.value = null
    }

    /**
     * Accepts any Annotation2 subtype, so a single call serves all five lists.
     */
    fun deleteAttachment(attachment: Annotation2) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.deleteAnnotation(attachment)
        }
    }
}
