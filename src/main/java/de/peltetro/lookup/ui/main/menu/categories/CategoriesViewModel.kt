/*
 * Exposes the categories screen as one state. The repository's categories, the last edit error
 * and, if saved state holds a document id, that document's assigned category ids are combined into
 * uiState. Edits and deletions go straight to the repository, and each assignment change writes
 * the document's whole id list back.
 */
package de.peltetro.lookup.ui.main.menu.categories

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApplicationError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import lookup2.CategoriesState
import app.annotation.Category2
import app.annotations.domain.ReadingRepository
import result2.Result

/**
 * A ViewModel responsible for managing the Categories screen.
 * This view model provides functionalities for observing, editing, and deleting the user's categories
 * and for assigning them to a document.
 */
class CategoriesViewModel(
    private val categoriesRepository: ReadingRepository,
    state: SavedStateHandle,
) : ViewModel() {

    /**
     * Null when the saved state has no "document_id"; then the assigned ids stay null and
     * saveDocumentCategory returns at once.
     */
    val documentId = state.get<Long>("document_id")

    private val categories = categoriesRepository.observeAllSessions()
    private val error = MutableStateFlow<ApplicationError?>(null)

    private val selectedCategoryIds = documentId?.let {
        categoriesRepository.observeBookmarks(it)
    } ?: flowOf(null)

    /**
     * combine emits only after all three flows have emitted, so uiState stays null until then;
     * Eagerly starts collecting at once in viewModelScope.
     */
    val uiState: StateFlow<CategoriesState?> = combine(categories, error, selectedCategoryIds) { categories, error, ids ->
        CategoriesState(
            categories = categories,
            error = error,
            documentCategoriesIds = ids
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun clearError() {
        error.value = null
    }

    fun deleteCategory(category: Category2) {
        viewModelScope.launch {
            categoriesRepository.endSession(category)
        }
    }

    fun editCategory(category: Category2, newName: String) {
        viewModelScope.launch {
            val result = categoriesRepository.updateSession(category, newName)
            // Only a failure changes state here; the error stays in uiState until clearError runs.
            if (result is Result.Error) {
                error.value = result.error
            }
        }
    }

    fun saveDocumentCategory(
        category: Category2,
        assigned: Boolean
    ) {
        val documentId = documentId ?: return
        viewModelScope.launch {
            // Reads the current ids once, edits a copy and writes the full list back; for example,
            // ids [1, 2] with category 3 assigned are saved as [1, 2, 3].
            val selectedCategories = selectedCategoryIds.first().orEmpty().toMutableList()
            val categoryId = category.id
            if (assigned) {
                selectedCategories.add(categoryId)
            } else {
                selectedCategories.remove(categoryId)
            }
            categoriesRepository.setBookmarks(documentId, selectedCategories)
        }
    }

}
