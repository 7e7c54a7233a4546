/*
 * Builds the InstallationRepository via RepositoryFactory.installationRepository. Its inputs are
 * the LicenseApi, PakApi and LibraryApi, the database and the AccountRepository.
 */
package app.di;

import app.annotations.domain.AccountRepository;
import app.annotations.domain.InstallationRepository;
import api.auth.LicenseApi;
import api.auth.LibraryApi;
import api.auth.PakApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideInstallationRepository implements LazyProvider {
  /**
   * AccountRepository is taken directly here. DocumentsRepository, which AccountRepository needs,
   * receives this repository only through dagger.Lazy.
   */
  public static InstallationRepository provide(RepositoryFactory module, LicenseApi documentApi,
      PakApi pakApi, LibraryApi libraryApi, AppDatabase database, AccountRepository accountRepository) {
    return Preconditions.checkNotNull(module.installationRepository(documentApi, pakApi, libraryApi, database, accountRepository));
  }
}
