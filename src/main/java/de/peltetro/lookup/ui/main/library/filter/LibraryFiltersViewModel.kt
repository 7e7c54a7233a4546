/*
 * Exposes the library filter and sort preferences from the settings store as UI state, and writes
 * changes back. Each setter reads the current preferences once, applies its transform and saves
 * the result, after which state updates from the observed summary.
 */
package de.peltetro.lookup.ui.main.library.filter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.annotations.domain.SettingsDao
import app.settings.LibraryFilterPreferences
import app.settings.LibrarySort
import app.settings.ListFilter

class LibraryFiltersViewModel(
  private val userPreferencesRepository: SettingsDao
) : ViewModel() {

  private val filterPrefs =
      userPreferencesRepository
          .observeSummary()
          .map { it.libraryFilterPrefs }

  /**
   * Collection starts at once, but the value stays null until the store emits its first summary,
   * so observers must handle null.
   */
  val state =
      filterPrefs
          .map { FilterPreferencesState(it) }
          .stateIn(viewModelScope, SharingStarted.Eagerly, null)

  fun setFilter(filter: ListFilter) {
    updateFilterPrefs { it.copy(filter = filter) }
  }

  fun setSort(sort: LibrarySort) {
    updateFilterPrefs { it.copy(sort = sort) }
  }

  fun resetFilters() {
    // Uses the default preferences instead of the current value.
    updateFilterPrefs { LibraryFilterPreferences() }
  }

  /**
   * Reads the store directly, so this works even while state is still null.
   */
  private fun updateFilterPrefs(transform: (LibraryFilterPreferences) -> LibraryFilterPreferences) {
    viewModelScope.launch {
      val filterPreferences = filterPrefs.first()
      userPreferencesRepository.updateRecord(transform(filterPreferences))
    }
  }

  data class FilterPreferencesState(val filterPrefs: LibraryFilterPreferences)
}
