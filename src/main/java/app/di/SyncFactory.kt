/*
 * Creates SyncLibraryUseCase instances from four repositories and a coroutine scope, adding the
 * two flags held by this factory. Both flags default to false, so a factory made without arguments
 * passes false for each.
 */
package app.di

import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.InstallationRepository
import app.annotations.domain.TranslationRepository
import app.sync.SyncLibraryUseCase
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the library sync use case. forceSync and offlineMode are fixed per build and passed on to
 * every use case it makes.
 */
class SyncFactory(
    private val forceSync: Boolean = false,
    private val offlineMode: Boolean = false,
) {
    /**
     * Each call builds a new use case; the flags are passed by name, so their position in the use
     * case's constructor does not matter here.
     */
    fun syncLibraryUseCase(
        coroutineScope: CoroutineScope,
        documentsRepository: DocumentsRepository,
        installationRepository: InstallationRepository,
        translationRepository: TranslationRepository,
        accountRepository: AccountRepository,
    ): SyncLibraryUseCase = SyncLibraryUseCase(
        coroutineScope,
        documentsRepository,
        installationRepository,
        translationRepository,
        accountRepository,
        forceSync = forceSync,
        offlineMode = offlineMode,
    )
}
