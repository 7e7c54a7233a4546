/*
 * Combines the saved library filter preferences with the category list into one observable state,
 * and writes changes to the category selection back to the stored preferences. Categories are
 * sorted by noRemoteId and split into two groups. The selection methods read the current
 * preferences once, change only the category IDs in a copy, and save that copy through
 * updateRecord.
 */
package de.peltetro.lookup.ui.main.library.filter.categories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotation.Category2
import app.annotations.domain.ReadingRepository
import app.annotations.domain.SettingsDao
import app.settings.LibraryFilterPreferences
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LibraryCategoriesFilterViewModel(
    private val userPreferencesRepository: SettingsDao,
    categoriesRepository: ReadingRepository
) : ViewModel() {

    private val filterPreferencesFlow = userPreferencesRepository.observeSummary().map { it.libraryFilterPrefs }
    private val sortedCategoriesFlow = categoriesRepository.observeReadingSessions()
        .map { categories -> categories.sortedWith { a, b -> a.noRemoteId.compareTo(b.noRemoteId) } }

    val uiState: StateFlow<CategoriesFilterState?> = filterPreferencesFlow
        .combine(sortedCategoriesFlow) { filterPrefs, categories ->
            val (personalCategories, publisherCategories) = categories.partition { it.noRemoteId }
            CategoriesFilterState(
                publisherCategories = publisherCategories,
                personalCategories = personalCategories,
                selectedCategoriesIds = filterPrefs.categoriesIds
            )
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun selectCategories(vararg categoryIds: Long) {
        // Calling this with no IDs stores an empty list, which has the same effect as
        // clearSelection.
        updateFilterPrefs { it.copy(categoriesIds = categoryIds.toList()) }
    }

    fun clearSelection() {
        updateFilterPrefs { it.copy(categoriesIds = emptyList()) }
    }

    private fun updateFilterPrefs(update: (LibraryFilterPreferences) -> LibraryFilterPreferences) {
        viewModelScope.launch {
            // The latest stored preferences are read on every call, so fields other than the
            // category IDs keep their saved values.
            val filterPrefs = filterPreferencesFlow.first()
            userPreferencesRepository.updateRecord(update(filterPrefs))
        }
    }

    data class CategoriesFilterState(
        val publisherCategories: List<Category2>,
        val personalCategories: List<Category2>,
        val selectedCategoriesIds: List<Long>
    )
}
