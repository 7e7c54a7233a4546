package de.peltetro.lookup.ui.main.menu.categories.create

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.createcategory.CreateCategoryState
import kotlinx.coroutines.launch
import app.annotations.domain.ReadingRepository
import result2.Result

/**
 * A ViewModel responsible for managing the "Create Category" screen within the application.
 *
 * This ViewModel is used to handle actions and maintain state related to category creation.
 * It communicates with the [ReadingRepository] to perform data-related operations
 */
class CreateCategoryViewModel(
    private val categoriesRepository: ReadingRepository,
) : ViewModel() {
    private val _state = mutableStateOf(CreateCategoryState())
    val state: CreateCategoryState get() = _state.value

    private fun setState(newState: CreateCategoryState) {
        _state.value = newState
    }

    fun clearStatus() {
        setState(state.copy(event = null))
    }

    fun createCategory() {
        viewModelScope.launch {
            // Progress is set before the repository call so the UI can block repeated taps while
            // it runs.
            setState(state.copy(inProgress = true))
            // Only surrounding whitespace is removed; a blank title still reaches the repository
            // unless the caller checks hasTitle first.
            val categoryTitle = state.categoryTitle.trim()
            val result = categoriesRepository.createSession(categoryTitle)

            // Each branch copies the latest state, keeping any title typed during the call.
            if (result is Result.Success) {
                setState(state.copy(inProgress = false, event = CreateCategoryResult.Saved))
            }

            if (result is Result.Error) {
                setState(
                    state.copy(
                        inProgress = false,
                        event = CreateCategoryResult.Error(result.error)
                    )
                )
            }
        }
    }

    fun hasTitle() = state.categoryTitle.isNotBlank()

    fun setCategoryTitle(categoryTitle: String) {
        // Input longer than 40 characters is ignored rather than truncated, so the previous title
        // stays.
        if (categoryTitle.length > 40) return
        setState(state.copy(categoryTitle = categoryTitle))
    }
}
