/*
 * Builds the PreferencesRepository from the AppState DataStore, the AccountRepository and the
 * DocumentStore via RepositoryFactory.preferencesRepository.
 */
package app.di;

import app.annotations.domain.AccountRepository;
import app.annotations.domain.DocumentStore;
import app.annotations.domain.PreferencesRepository;
import app.settings.AppState;
import de.Preconditions;
import androidx.datastore.core.DataStore;
import inject.LazyProvider;

public final class ProvidePreferencesRepository implements LazyProvider {
  /**
   * Both repository inputs lead back to DocumentsRepository, since AccountRepository takes it and
   * DocumentStore takes AccountRepository. This is why that provider receives this repository as
   * dagger.Lazy.
   */
  public static PreferencesRepository provide(RepositoryFactory module,
      DataStore<AppState> appDataStore, AccountRepository accountRepository,
      DocumentStore documentStore) {
    return Preconditions.checkNotNull(module.preferencesRepository(appDataStore, accountRepository, documentStore));
  }
}
