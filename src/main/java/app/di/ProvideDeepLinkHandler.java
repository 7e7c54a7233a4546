/*
 * Builds the DeepLinkHandler via RepositoryFactory.deepLinkHandler. Its inputs are the documents,
 * download and account repositories, the DocumentStore and the SyncLibraryUseCase.
 */
package app.di;

import app.annotations.domain.AccountRepository;
import app.annotations.domain.DeepLinkHandler;
import app.annotations.domain.DocumentStore;
import app.annotations.domain.DocumentsRepository;
import app.annotations.domain.DownloadRepository;
import app.sync.SyncLibraryUseCase;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideDeepLinkHandler implements LazyProvider {
  /**
   * No provider here takes a DeepLinkHandler, so it sits at the top of the chain. Its
   * SyncLibraryUseCase input in turn needs the documents, installation, translation and account
   * repositories.
   */
  public static DeepLinkHandler provide(RepositoryFactory module,
      DocumentsRepository documentsRepository, DownloadRepository downloadRepository,
      AccountRepository accountRepository, DocumentStore documentStore,
      SyncLibraryUseCase syncLibraryUseCase) {
    return Preconditions.checkNotNull(module.deepLinkHandler(documentsRepository, downloadRepository, accountRepository, documentStore, syncLibraryUseCase));
  }
}
