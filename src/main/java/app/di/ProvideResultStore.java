/*
 * Builds the SyncLibraryUseCase through SyncFactory.syncLibraryUseCase, forwarding five inputs in
 * the order received. The inputs are a CoroutineScope and the documents, installation, translation
 * and account repositories.
 */
package app.di;

import app.annotations.domain.AccountRepository;
import app.annotations.domain.DocumentsRepository;
import app.annotations.domain.InstallationRepository;
import app.annotations.domain.TranslationRepository;
import app.sync.SyncLibraryUseCase;
import de.Preconditions;
import kotlinx.coroutines.CoroutineScope;
import inject.LazyProvider;

public final class ProvideResultStore implements LazyProvider {
  /**
   * This provider uses SyncFactory rather than RepositoryFactory. The resulting use case is an
   * input of DeepLinkHandler.
   */
  public static SyncLibraryUseCase provide(SyncFactory module, CoroutineScope coroutineScope,
      DocumentsRepository documentsRepository, InstallationRepository installationRepository,
      TranslationRepository translationRepository, AccountRepository accountRepository) {
    return Preconditions.checkNotNull(module.syncLibraryUseCase(coroutineScope, documentsRepository, installationRepository, translationRepository, accountRepository));
  }
}
