/*
 * Builds the DocumentsRepository through RepositoryFactory.documentsRepository, forwarding every
 * input in the order received. The inputs are the LibraryApi and VersionApi, the database, the
 * DownloadRepository and the SettingsDao, plus two dagger.Lazy handles.
 */
package app.di;

import app.annotations.domain.DocumentsRepository;
import app.annotations.domain.DownloadRepository;
import app.annotations.domain.InstallationRepository;
import app.annotations.domain.PreferencesRepository;
import app.annotations.domain.SettingsDao;
import api.auth.LibraryApi;
import api.auth.VersionApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import inject.LazyProvider;
import dagger.Lazy;

public final class ProvideDocumentsRepository implements LazyProvider {
  /**
   * PreferencesRepository and InstallationRepository arrive as Lazy because both take
   * AccountRepository, which in turn takes this DocumentsRepository. get() is not called here, so
   * neither of them is built by this method.
   */
  public static DocumentsRepository provide(RepositoryFactory module, LibraryApi libraryApi,
      VersionApi versionApi, AppDatabase db, DownloadRepository downloadRepository,
      Lazy<PreferencesRepository> supplier, SettingsDao settingsDao,
      Lazy<InstallationRepository> installationSupplier) {
    return Preconditions.checkNotNull(module.documentsRepository(libraryApi, versionApi, db, downloadRepository, supplier, settingsDao, installationSupplier));
  }
}
