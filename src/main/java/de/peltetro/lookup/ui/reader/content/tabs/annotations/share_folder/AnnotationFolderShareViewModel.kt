/*
 * Backs a screen for sharing one annotation folder. It reads the folder uuid from saved state,
 * observes that folder and merges it with several mutable flows into one sharing state for the UI.
 * On start it prefills the sharing name and, if the folder is already shared, loads its link. Both
 * requests set their running flag around the call and store either the returned link or the error.
 * The QR bitmap is built on the Default dispatcher from whatever text the caller passes.
 */
package de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotation.AnnotationFolder
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.api.ApplicationError
import de.peltetro.lookup.ui.util.QrCodeGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import result2.Result

class AnnotationFolderShareViewModel(
  private val annotationsRepository: DocumentStore,
  accountRepository: AccountRepository,
  state: SavedStateHandle,
) : ViewModel() {

  /**
   * The !! throws if the key is missing, so this screen must be opened with the folder uuid
   * argument.
   */
  private val annotationFolderUuid: String = state.get<String>("annotation_folder_uuid")!!
  private val folder = annotationsRepository.observeDocumentById(annotationFolderUuid)

  private val sharingName = MutableStateFlow("")
  private val isShareRequestRunning = MutableStateFlow(false)
  private val isGetShareInfoRequestRunning = MutableStateFlow(false)
  private val error = MutableStateFlow<ApplicationError?>(null)
  private val sharingLink = MutableStateFlow<String?>(null)
  private val sharingLinkQrBitmap = MutableStateFlow<Bitmap?>(null)

  /**
   * Emits null while the folder flow yields null. The order of the flows fixes the indices cast
   * below, so reordering them means updating every index.
   */
  val sharingState: Flow<AnnotationFolderSharingState?> = combine<Any?, AnnotationFolderSharingState?>(
    folder,
    sharingName,
    isShareRequestRunning,
    isGetShareInfoRequestRunning,
    sharingLink,
    sharingLinkQrBitmap,
    error,
  ) { results ->
    val folder = results[0] as AnnotationFolder?

    folder?.let {
      AnnotationFolderSharingState(
        folder = it,
        sharingNameInput = results[1] as String,
        isShareRequestRunning = results[2] as Boolean,
        isGetShareInfoRequestRunning = results[3] as Boolean,
        sharingLink = results[4] as String?,
        sharingLinkQrBitmap = results[5] as Bitmap?,
        error = results[6] as ApplicationError?,
      )
    }
  }

  init {
    // Prefill the sharing name, then load the share info of an already shared folder
    viewModelScope.launch {
      // The token is used only when the current title is null, and an empty string only when both
      // are null.
      sharingName.value = annotationsRepository.currentDocumentTitle.first()
        ?: accountRepository.observeToken().first()
        ?: ""

      // first() waits for the folder's first emission; if that is null, no share info is loaded.
      val folder = folder.first() ?: return@launch

      if (folder.isShared)
        requestSharingInfo(folder)
    }
  }

  /**
   * Launches its own coroutine, so the init block does not wait for the request to finish.
   */
  private fun requestSharingInfo(folder: AnnotationFolder) {
    viewModelScope.launch {
      isGetShareInfoRequestRunning.value = true

      when (val result = annotationsRepository.fetchDocumentContent(folder)) {
        is Result.Success -> sharingLink.value = result.value
        is Result.Error -> this@AnnotationFolderShareViewModel.error.value = result.error
      }

      isGetShareInfoRequestRunning.value = false
    }
  }

  fun clearError() {
    error.value = null
  }

  /**
   * Passing null clears the bitmap, for example while no sharing link exists yet.
   */
  fun encodeQrBitmap(text: String?, width: Int, height: Int) {
    viewModelScope.launch(Dispatchers.Default) {
      if (text == null) {
        sharingLinkQrBitmap.value = null

      } else {
        sharingLinkQrBitmap.value = QrCodeGenerator.encode(text, width, height)
      }
    }
  }

  fun setSharingName(sharingName: String) {
    this.sharingName.value = sharingName
  }

  fun shareAnnotationFolder(folder: AnnotationFolder) {
    viewModelScope.launch {
      isShareRequestRunning.value = true

      // Surrounding whitespace is dropped, so "  Notes " is sent as "Notes".
      val name = sharingName.value.trim()

      when (val result = annotationsRepository.searchText(folder, name)) {
        is Result.Success -> sharingLink.value = result.value
        is Result.Error -> error.value = result.error
      }

      isShareRequestRunning.value = false
    }
  }

  data class AnnotationFolderSharingState(
    val folder: AnnotationFolder,
    val sharingNameInput: String,
    val isShareRequestRunning: Boolean,
    val isGetShareInfoRequestRunning: Boolean,
    val sharingLink: String?,
    val sharingLinkQrBitmap: Bitmap?,
    val error: ApplicationError?,
  ) {
    /**
     * True while either request runs, for example during the initial share-info load.
     */
    val isBusy = isShareRequestRunning || isGetShareInfoRequestRunning
  }
}
