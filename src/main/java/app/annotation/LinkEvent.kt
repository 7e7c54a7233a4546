package app.annotation

import android.net.Uri
import app.api.ApplicationError

/**
 * Each event carries the link that produced it; error is non-null when resolving that link failed.
 */
sealed class LinkEvent(open val link: Uri, open val error: ApplicationError.LibraryError?) {
    data class DocumentEvent(
            override val link: Uri,
            val documentId: Long? = null,
            val versionId: Long? = null,
            val page: Int? = null,
            override val error: ApplicationError.LibraryError?
    ) : LinkEvent(link, error)

    /**
     * Pair holds a share name and a title as the server sent them (either may be null); the whole
     * pair is null when absent.
     */
    data class AnnotationFolderEvent(
            override val link: Uri,
            val annotationFolderUuid: String?,
            val annotationShareNameToTitle: Pair<String?, String?>?,
            override val error: ApplicationError.LibraryError?
    ) : LinkEvent(link, error)
}
