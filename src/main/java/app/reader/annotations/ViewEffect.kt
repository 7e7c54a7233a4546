/*
 * One-off tab events: Idle means nothing is pending, and the data cases carry the error or folder
 * the tab needs to show a message, confirm a delete or navigate.
 */
package app.reader.annotations

import app.annotation.AnnotationFolder
import app.api.ApplicationError

/** One-shot events of the annotations tab, shown by AnnotationsTab until consumed. */
sealed class ViewEffect {
    object Idle : ViewEffect()
    object NotLoggedIn : ViewEffect()
    object ExportSuccess : ViewEffect()
    object FolderCreated : ViewEffect()
    data class Error(val error: ApplicationError) : ViewEffect()
    data class DeleteConfirm(val folder: AnnotationFolder) : ViewEffect()
    data class Navigate(val folder: AnnotationFolder) : ViewEffect()
}
