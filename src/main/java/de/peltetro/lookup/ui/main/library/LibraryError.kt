/*
 * Library errors: either a wrapped application error from the reader, or cleared.
 */
package de.peltetro.lookup.ui.main.library

import app.api.ApplicationError

sealed class LibraryError {
    data class ReaderError(val sourceError: ApplicationError): LibraryError()
    object Cleared: LibraryError()
}
