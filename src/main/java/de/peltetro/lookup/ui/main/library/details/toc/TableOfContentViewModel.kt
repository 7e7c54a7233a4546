/*
 * Exposes the table of contents state for one document version and loads its data once, when the
 * view model is created. The ids come from the saved state. They are put there either by
 * navigation or by provideFactory, which wraps a Factory and gives it a handle built from a
 * document and version it already has. Until the init coroutine finishes, readers see the default
 * TableOfContentState.
 */
package de.peltetro.lookup.ui.main.library.details.toc

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.annotation.Document2
import app.annotation.DocumentVersionExtended
import androidx.lifecycle.viewModelScope
import app.annotations.domain.DocumentsRepository
import app.search.toc.TableOfContentState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TableOfContentViewModel(
    private val documentsRepository: DocumentsRepository,
    state: SavedStateHandle,
) : ViewModel() {

    /**
     * Any Number is accepted and widened to Long. A missing key makes the !! throw during
     * construction.
     */
    val documentId: Long = state.get<Number>("document_id")!!.toLong()

    val versionId: Long = state.get<Number>("version_id")!!.toLong()

    /** Builds the view model over a saved state holding "document_id" and "version_id". */
    fun interface Factory {
        fun create(state: SavedStateHandle): TableOfContentViewModel
    }

    companion object {
        /** For a screen that holds the document and version already (the reader's content tabs). */
        fun provideFactory(factory: Factory, document: Document2, documentVersion: DocumentVersionExtended) =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = factory.create(
                    SavedStateHandle(mapOf("document_id" to document.id, "version_id" to documentVersion.id))
                ) as T
            }
    }

    private val tocState = mutableStateOf(TableOfContentState())

    /**
     * Reading through the mutableStateOf value lets Compose recompose when the loaded copy
     * replaces the default.
     */
    val state: TableOfContentState
        get() = tocState.value

    init {
        viewModelScope.launch {
            // Only the first emission of the page flow is taken, so later changes are not
            // reflected. The version loads after it, in sequence, and both are written in one
            // copy.
            val document = documentsRepository.observePage(documentId).first()
            val version = documentsRepository.loadDocumentInfo(versionId)
            tocState.value = tocState.value.copy(document = document, version = version)
        }
    }
}
