/*
 * Holds the user's settings as one immutable value whose fields all have defaults, so a new record
 * is complete.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the serialized type name unchanged if the class is moved or renamed,
 * and a field missing from decoded input takes its default.
 */
@Serializable
@SerialName("de.peltetro.lookup.domain.model.datastore.UserPreferences")
data class UserPreferences(
    val libraryView: LayoutMode = LayoutMode.DEFAULT_MODE,
    val libraryFilterPrefs: LibraryFilterPreferences = LibraryFilterPreferences(),
    val searchPrefs: SearchPreferences = SearchPreferences(),
    val themeMode: Theme = Theme.SYSTEM,
    val gaPreferences: GAPreferences = GAPreferences(),
    val defaultAnnotationFolderUuid: String = "personal",
    val contentAnnotationsAppearance: ViewMode = ViewMode.LIST,
    val lastAnnotationsFolderSharingName: String? = null,
    val lastAnnotationsExportEmail: String? = null,
)
