package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the stored type name independent of this package, and each field's
 * default fills in keys absent when decoding.
 */
@Serializable
@SerialName("de.peltetro.lookup.domain.model.datastore.UserPreferences")
data class UserPreferences(
    val libraryView: LibraryView = LibraryView.DEFAULT_MODE,
    val libraryFilterPrefs: LibraryFilterPreferences = LibraryFilterPreferences(),
    val searchPrefs: SearchPreferences = SearchPreferences(),
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val gaPreferences: EditorPreferences = EditorPreferences(),
    val defaultAnnotationFolderUuid: String = "personal",
    val contentAnnotationsAppearance: ContentAnnotationsAppearance = ContentAnnotationsAppearance.LIST,
    val lastAnnotationsFolderSharingName: String? = null,
    val lastAnnotationsExportEmail: String? = null,
)
