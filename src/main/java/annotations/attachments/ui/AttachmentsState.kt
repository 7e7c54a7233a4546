/*
 * Immutable state for the attachments screen: the picker's folders, the annotation, a nullable
 * error, and flags for showing the folder picker or the folder creation dialog.
 */
package annotations.attachments.ui

import app.annotation.AnnotationFolder
import app.annotation.PlacedAnnotation
import app.api.ApplicationError

data class AttachmentsState(
    val pickerFolders: List<AnnotationFolder>,
    val annotation: PlacedAnnotation,
    val interactionError: ApplicationError?,

    val displayAnnotationFolderPicker: Boolean,
    val displayFolderCreationDialog: Boolean,
)
