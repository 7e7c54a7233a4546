/*
 * Builds the ReferenceRepository via RepositoryFactory.referenceRepository, forwarding four inputs
 * in the order received. The inputs are the database, the UserProviderApi, the
 * PreferencesRepository and the ReaderAccountState DataStore.
 */
package app.di;

import app.annotations.domain.ReferenceRepository;
import app.settings.ReaderAccountState;
import de.peltetro.lookup.data.source.local.AppDatabase;
import api.auth.UserProviderApi;
import app.annotations.domain.PreferencesRepository;
import de.Preconditions;
import androidx.datastore.core.DataStore;
import inject.LazyProvider;

public final class ProvideReferenceRepository implements LazyProvider {
  /**
   * PreferencesRepository is taken directly, so the account and DocumentStore chain behind it must
   * be buildable before this repository.
   */
  public static ReferenceRepository provide(RepositoryFactory module, AppDatabase db,
      UserProviderApi userProviderApi, PreferencesRepository preferencesRepository,
      DataStore<ReaderAccountState> readerAccountDataStore) {
    return Preconditions.checkNotNull(module.referenceRepository(db, userProviderApi, preferencesRepository, readerAccountDataStore));
  }
}
