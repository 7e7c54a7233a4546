/*
 * Builds one folder screen state from four sources: the navigator state, the annotation folder
 * list, the selected annotation's uuid and the repository's current document uuid. It also turns
 * folder and annotation actions into view model calls. Selecting an annotation can open the folder
 * picker, and clearing the selection closes it. Repository calls run as coroutines in
 * viewModelScope. Their outcomes reach the UI only through eventState and progressState.
 */
package app.annotations.ui

import androidx.lifecycle.viewModelScope
import app.annotation.PlacedAnnotation
import app.annotation.AnnotationFolder
import app.reader.annotations.AnnotationsViewModel
import app.reader.annotations.FolderAction
import app.reader.annotations.ViewEffect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import reader.util.filterVisible
import result2.onError

/** Controller for managing folders and folder pickers.
 */
class FoldersController(val viewModel: AnnotationsViewModel) {
	/**
	 * Holds the selected annotation's uuid despite its name; null means no annotation is selected,
	 * so the picker stays inactive.
	 */
	private val annotationTitle = MutableStateFlow<String?>(null)
	private val annotationFolderId = viewModel.annotationsRepository.currentDocumentUuid
	
	/**
	 * Combine emits only after all four sources have emitted once, and until then the state holds
	 * an empty FoldersState(). SharingStarted.Lazily starts collecting on the first subscriber and
	 * keeps running for the life of viewModelScope.
	 */
	val state: StateFlow<FoldersState> = combine(
		viewModel.navigator.state, viewModel.annotations, annotationTitle, annotationFolderId
	) { foldersState, folders, annotation, defaultFolder ->
			// The folder picker is open only for the selected annotation among the filtered items
			val pickerState = foldersState.filteredItems
				?.find { it.uuid == annotation }
				?.let { AnnotationsState.Active(it, folders.filterVisible()) }
				?: AnnotationsState.Inactive
			
			// The full folder list is kept here, while the picker receives only the subset
			// returned by filterVisible().
			FoldersState(folders, pickerState, defaultFolder)
		}
		.stateIn(viewModel.viewModelScope, SharingStarted.Lazily, FoldersState())
	
	fun addAnnotationFolder(title: String) {
		viewModel.viewModelScope.launch {
			viewModel.annotationsRepository.deleteDocumentFile(title)
			viewModel.eventState.value = ViewEffect.FolderCreated
		}
	}
	
	fun deleteAnnotationFolder(folder: AnnotationFolder) {
		viewModel.viewModelScope.launch {
			viewModel.annotationsRepository.archiveDocument(folder)
		}
	}
	
	fun clearAnnotation() {
		annotationTitle.value = null
	}
	
	fun showFolder(folder: AnnotationFolder) {
		viewModel.setMode(FolderAction.Info(folder))
	}
	
	fun editFolder(folder: AnnotationFolder) {
		viewModel.setMode(FolderAction.Edit(folder))
	}
	
	fun requestFolderDeletion(folder: AnnotationFolder) {
		viewModel.eventState.value = ViewEffect.DeleteConfirm(folder)
	}
	
	fun requestFolderSubscription(folder: AnnotationFolder) {
		viewModel.setMode(FolderAction.Subscribe(folder))
	}
	
	fun selectAnnotation(annotation: PlacedAnnotation) {
		annotationTitle.value = annotation.uuid
	}

	fun requestFolderShare(folder: AnnotationFolder) {
		// Interaction mode is cancelled at once, before the login check suspends.
		viewModel.cancelInteractionMode()
		viewModel.viewModelScope.launch {
			// Reads a single snapshot of commonState, suspending until one is available, instead
			// of following later login changes.
			val commonState = viewModel.commonState.first()
			if (commonState.isReaderLoggedIn) {
				viewModel.eventState.value = ViewEffect.Navigate(folder)
			} else viewModel.eventState.value = ViewEffect.NotLoggedIn
		}
	}

	fun setAnnotationFolders(annotation: PlacedAnnotation, folderIds: List<String>) {
		viewModel.viewModelScope.launch {
			viewModel.annotationsRepository.attachTags(annotation, folderIds)
		}
	}
	
	fun setDefaultAnnotationFolder(folder: AnnotationFolder) {
		viewModel.viewModelScope.launch {
			viewModel.annotationsRepository.closeDocument(folder)
		}
	}
	
	fun stopFolderSharing(folder: AnnotationFolder) {
		viewModel.viewModelScope.launch {
			viewModel.cancelInteractionMode()
			// The progress flag is raised before the repository call and lowered after it,
			// including when onError reports a failure.
			viewModel.progressState.value = true
			viewModel.annotationsRepository.deleteDocument(folder).onError {
				viewModel.eventState.value = ViewEffect.Error(it)
			}
			viewModel.progressState.value = false
		}
	}
	
	fun unsubscribeFromAnnotationFolder(folder: AnnotationFolder) {
		viewModel.viewModelScope.launch {
			viewModel.progressState.value = true
			viewModel.annotationsRepository.saveDocument(folder).onError {
				viewModel.eventState.value = ViewEffect.Error(it)
			}
			viewModel.progressState.value = false
		}
	}
	
	fun updateFolderTitle(folder: AnnotationFolder, title: String) {
		// copy replaces only the title and keeps every other field of the folder.
		viewModel.viewModelScope.launch { viewModel.annotationsRepository.updateDocument(folder.copy(title = title)) }
	}
}
