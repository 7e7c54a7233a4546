/*
 * Holds the folder, attachment-type and annotation-type choices for filtering annotations as a
 * serializable value whose defaults select nothing.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.example.lookup.domain.model.datastore.AnnotationsFilterPreferences")
data class AnnotationsFilterPreferences(
    val folderUuids: List<String> = emptyList(),
    val attachmentTypes: List<AnnotationAttachmentTypeFilter> = emptyList(),
    val annotationTypes: List<AnnotationTypeFilter> = emptyList(),
) {
    /**
     * Computed once at construction; a default instance with all three lists empty gives false,
     * and any one non-empty list gives true.
     */
    val isFiltering: Boolean = folderUuids.isNotEmpty()
            || attachmentTypes.isNotEmpty()
            || annotationTypes.isNotEmpty()
}
