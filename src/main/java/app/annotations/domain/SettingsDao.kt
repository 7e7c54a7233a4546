/*
 * Reads stored preferences through two Flows, one of annotation filter preferences and one of user
 * preferences. Suspend calls each write one value, such as a layout mode, theme, view mode, or
 * filter or search preferences. deleteSetting alone is a plain function, so it can be called
 * outside a coroutine.
 */
package app.annotations.domain

import app.settings.AnnotationsFilterPreferences
import app.settings.LibraryFilterPreferences
import app.settings.SearchPreferences
import app.settings.UserPreferences
import app.settings.ViewMode
import kotlinx.coroutines.flow.Flow

interface SettingsDao {
    fun observeSettings(): Flow<AnnotationsFilterPreferences>

    suspend fun insertRecord(layoutMode: app.settings.LayoutMode)

    suspend fun updateRecord(filterPreferences: LibraryFilterPreferences)

    fun deleteSetting(preferences: AnnotationsFilterPreferences)

    suspend fun insertEntry(editorPreferences: app.settings.GAPreferences)

    suspend fun updateEntry(theme: app.settings.Theme)

    fun observeSummary(): Flow<UserPreferences>

    suspend fun insertTag(viewMode: ViewMode)

    suspend fun deleteTag(searchPreferences: SearchPreferences)
}
