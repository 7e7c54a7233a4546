/*
 * Routes a failed activation to exactly one of three callbacks, loading extra data from the
 * repository for two known API error codes.
 */
package app.ui.activation

import app.annotation.Installation
import app.annotations.domain.InstallationRepository
import app.api.ApplicationError
import result2.Result

/**
 * Handles an activation error: an installation limit error loads the installations,
 * a code bound to another reader loads the readers; anything else goes to [onError].
 */
suspend fun processActivationError(
    error: ApplicationError,
    repository: InstallationRepository,
    code: String,
    reader: String?,
    onInstallations: (List<Installation>) -> Unit,
    onReaders: (List<String>) -> Unit,
    onError: (ApplicationError) -> Unit,
) {
    // Only API errors carry a code to match, so any other error is passed on unchanged.
    if (error !is ApplicationError.ApiError) {
        onError(error)
        return
    }
    // Codes are matched exactly, and unknown codes forward the original error.
    when (error.code) {
        "pak.max.installation.limit" -> {
            val result = repository.loadInstallationDetails(code, reader)
            if (result is Result.Success) {
                onInstallations(result.value)
            }
            // On failure, onError gets the repository's error, not the activation error.
            if (result is Result.Error) {
                onError(result.error)
            }
        }
        "pak.is.bound.to.another.reader" -> {
            // This lookup uses only the code, and its result feeds onReaders as reader names.
            val result = repository.loadInstallationIds(code)
            if (result is Result.Success) {
                onReaders(result.value)
            }
            if (result is Result.Error) {
                onError(result.error)
            }
        }
        else -> onError(error)
    }
}
