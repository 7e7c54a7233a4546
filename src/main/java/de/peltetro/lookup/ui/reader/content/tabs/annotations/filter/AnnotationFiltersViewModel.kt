/*
 * Exposes the annotation folders together with the saved annotation filter selection as one state,
 * and turns filter toggles into new AnnotationsFilterPreferences. Documents from DocumentStore and
 * settings from SettingsDao are combined into AnnotationFiltersState, which starts as null and is
 * collected eagerly in viewModelScope. Each toggle rebuilds the full preferences from the current
 * state, changes one part, and passes the result to SettingsDao.deleteSetting in a coroutine. The
 * state changes only when the observed settings flow emits again.
 */
package de.peltetro.lookup.ui.reader.content.tabs.annotations.filter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import annotationfilter.AnnotationFiltersState
import app.annotation.AnnotationFolder
import app.annotations.domain.DocumentStore
import app.annotations.domain.SettingsDao
import app.settings.AnnotationTypeFilter
import app.settings.AnnotationsFilterPreferences
import app.settings.AnnotationAttachmentTypeFilter
import reader.util.sortComparator
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AnnotationFiltersViewModel(
    annotationsRepository: DocumentStore,
    private val userPreferencesRepository: SettingsDao,
) : ViewModel() {

    // Folders are always emitted in sorted order
    private val annotationsFlow = annotationsRepository.observeDocuments().map { it.sortedWith(sortComparator) }
    private val filterSelection = userPreferencesRepository.observeSettings()

    /**
     * Checked folders are found by matching stored UUIDs against the current folders, so a stored
     * UUID with no matching folder is left out. For example, stored [a, x] with folders [a, b]
     * gives checkedFolders [a].
     */
    val stateFlow = combine(annotationsFlow, filterSelection) { annotations, filterSelection ->
        AnnotationFiltersState(
            folders = annotations,
            checkedFolders = annotations.filter {
                filterSelection.folderUuids.contains(it.uuid)
            },
            checkedAttachmentTypes = filterSelection.attachmentTypes,
            checkedAnnotationTypes = filterSelection.annotationTypes
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun resetFilters() {
        viewModelScope.launch {
            userPreferencesRepository.deleteSetting(AnnotationsFilterPreferences())
        }
    }

    fun toggleAnnotationTypeFilter(filter: AnnotationTypeFilter, enabled: Boolean) {
        // Does nothing until the first combined state exists, because the current selection is
        // needed to build the complete preferences object.
        val currentFilterSelection = stateFlow.value ?: return
        // Folder UUIDs are taken from checkedFolders, so this selection no longer holds stored
        // UUIDs whose folder has disappeared.
        val filterSelection = AnnotationsFilterPreferences(
            folderUuids = currentFilterSelection.checkedFolders.map { it.uuid },
            attachmentTypes = currentFilterSelection.checkedAttachmentTypes,
            annotationTypes = if (enabled) {
                currentFilterSelection.checkedAnnotationTypes + filter
            } else {
                currentFilterSelection.checkedAnnotationTypes - filter
            }
        )
        viewModelScope.launch { userPreferencesRepository.deleteSetting(filterSelection) }
    }

    fun toggleAttachmentTypeFilter(filter: AnnotationAttachmentTypeFilter, enabled: Boolean) {
        val currentFilterSelection = stateFlow.value ?: return
        val filterSelection = AnnotationsFilterPreferences(
            folderUuids = currentFilterSelection.checkedFolders.map { it.uuid },
            attachmentTypes = if (enabled) {
                currentFilterSelection.checkedAttachmentTypes + filter
            } else {
                currentFilterSelection.checkedAttachmentTypes - filter
            },
            annotationTypes = currentFilterSelection.checkedAnnotationTypes
        )
        viewModelScope.launch { userPreferencesRepository.deleteSetting(filterSelection) }
    }

    fun toggleFolderFilter(folder: AnnotationFolder, enabled: Boolean) {
        // Adds or removes the folder object itself, then maps the resulting list back to UUIDs for
        // the preferences.
        val currentFilterSelection = stateFlow.value ?: return
        val filterSelection = AnnotationsFilterPreferences(
            folderUuids = if (enabled) {
                currentFilterSelection.checkedFolders + folder
            } else {
                currentFilterSelection.checkedFolders - folder
            }.map { it.uuid },
            attachmentTypes = currentFilterSelection.checkedAttachmentTypes,
            annotationTypes = currentFilterSelection.checkedAnnotationTypes
        )
        viewModelScope.launch { userPreferencesRepository.deleteSetting(filterSelection) }
    }
}
