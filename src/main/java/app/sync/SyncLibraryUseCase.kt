/*
 * Runs one library sync at a time in the injected scope and pairs its result with the account's
 * current error. A call awaits the job that is still running, or starts a new one. The job may
 * sync installations first, then refreshes the installation and syncs documents.
 */
package app.sync

import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.InstallationRepository
import app.annotations.domain.TranslationRepository
import app.api.ApplicationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import result2.Result

class SyncLibraryUseCase(
    private val coroutineScope: CoroutineScope,
    private val documentsRepository: DocumentsRepository,
    private val activationCodesRepository: InstallationRepository,
    private val registrationRepository: TranslationRepository,
    private val accountRepository: AccountRepository,
    private val forceSync: Boolean = false,
    private val offlineMode: Boolean = false,
) {
    /**
     * This is kept across calls, and a job that has finished or been cancelled is replaced on the
     * next call.
     */
    private var syncJob: Deferred<Result<Unit>>? = null

    suspend operator fun invoke(): SyncResult {
        // A sync that is still running is awaited instead of starting a new one
        if (syncJob == null || !syncJob!!.isActive) {
            // Translations are cleared only when a new job starts, not when a caller joins one
            // that is already running.
            registrationRepository.clearTranslations()
            syncJob = coroutineScope.async {
                // If the installation sync fails, the job ends early with that error and skips
                // both the refresh and the document sync.
                if (forceSync || offlineMode) {
                    when (val installationSynchronizationState = activationCodesRepository.syncInstallations()) {
                        is Result.Success -> {}
                        is Result.Error -> return@async Result.Error(installationSynchronizationState.error)
                    }
                }

                activationCodesRepository.refreshInstallation()

                return@async documentsRepository.syncDocuments()
            }
        }

        val librarySyncResult = syncJob?.await() ?: return SyncResult(
            librarySyncResult = Result.Error(ApplicationError.Generic()),
            readerError = null
        )

        // Only the first value of the account flow is read, and only after the sync has finished.
        val readerError = accountRepository.observeAccount().first()

        return SyncResult(librarySyncResult, readerError)
    }
}
