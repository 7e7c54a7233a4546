/*
 * Names the attachment kinds an annotation filter can select, under a fixed serial name.
 */
package app.settings

import kotlinx.serialization.SerialName

@SerialName("de.example.lookup.domain.model.datastore.AnnotationAttachmentTypeFilter")
enum class AnnotationAttachmentTypeFilter {
    NOTES,
    PICTURES,
    SOUNDS,
    WEBLINKS,
    PDF,
    ONLY_MARKS,
}
