package app.sync

import app.api.ApplicationError
import result2.Result

/**
 * Library sync outcome plus any reader error read once after the sync finishes.
 */
data class SyncResult(
    val librarySyncResult: Result<Unit>,
    val readerError: ApplicationError.ApiError?,
)
