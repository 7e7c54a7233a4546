/*
 * The state of the folder popup: Idle shows no popup, and the other cases carry the folder or the
 * export address the popup acts on.
 */
package app.reader.annotations

import android.util.Patterns
import app.annotation.AnnotationFolder

/** What the user is doing with the annotation folders; AnnotationsTab shows the popup for it. */
sealed class FolderAction {
    object Idle : FolderAction()
    object Create : FolderAction()
    data class Edit(val folder: AnnotationFolder) : FolderAction()
    data class Info(val folder: AnnotationFolder) : FolderAction()
    data class Subscribe(val folder: AnnotationFolder) : FolderAction()

    /** Export of the annotations to the e-mail address [text]. */
    data class Export(val text: String) : FolderAction() {
        /**
         * Recomputed on every read against Android's e-mail pattern; an empty text gives false.
         */
        val isEmail: Boolean get() = Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }
}
