package app.annotations.data

import android.util.Log
import app.annotation.ExtendedLoadingStatus
import result2.Result

/**
 * Each loader below follows one pattern: on Result.Error it logs, records the error message as the
 * version's LoadingError status and cancels coverJob; on Result.Success it does nothing.
 */
class DocumentFilesRepositoryImpl {

    private suspend fun loadPagesOrReport(
        documentId: Long,
        versionId: Long,
    ) {
        when (val loadResult = callLoadPages(documentId, versionId)) {
            is Result.Error -> {
                val message = loadResult.error
                Log.e("DocumentFilesRepository", "loadPages error - $message")
                // The failure is persisted per versionId, so a later read of this version sees
                // LoadingError with the message.
                database.versionsDao()
                    .updateDownloadedVersion(
                        versionId = versionId,
                        status = ExtendedLoadingStatus.LoadingError(message),
                    )
                // Cancelling coverJob after the status is stored keeps cover work from continuing
                // for a version already marked failed; the safe call makes this a no-op when no
                // job exists.
                coverJob?.cancel()
            }

            is Result.Success -> {}
        }
    }

    private suspend fun loadMediaOrReport(
        documentId: Long,
        versionId: Long,
        mediaIds: List<Long>
    ) {
        // An empty mediaIds list is passed through unchanged; whether that errors depends on
        // callLoadMedia.
        when (val loadResult = callLoadMedia(documentId, versionId, mediaIds)) {
            is Result.Error -> {
                val message = loadResult.error
                Log.e("DocumentFilesRepository", "loadMedia error - $message")
                database.versionsDao()
                    .updateDownloadedVersion(
                        versionId = versionId,
                        status = ExtendedLoadingStatus.LoadingError(message),
                    )
                coverJob?.cancel()
            }

            is Result.Success -> {}
        }
    }

    private suspend fun loadVersionIndexOrReport(
        documentId: Long,
        versionId: Long,
    ) {
        when (val loadResult = callLoadVersionIndex(documentId, versionId)) {
            is Result.Error -> {
                val message = loadResult.error
                Log.e("DocumentFilesRepository", "loadVersionIndex error - $message")
                database.versionsDao()
                    .updateDownloadedVersion(
                        versionId = versionId,
                        status = ExtendedLoadingStatus.LoadingError(message),
                    )
                coverJob?.cancel()
            }

            is Result.Success -> {}
        }
    }
}
