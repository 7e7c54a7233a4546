/*
 * Builds the StorageRepository via RepositoryFactory.storageRepository, forwarding four inputs in
 * the order received. The inputs are a Context, the database, the NewsfeedApi and the
 * PreferencesRepository, and no provider here takes the result.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.PreferencesRepository;
import app.annotations.domain.StorageRepository;
import api.auth.NewsfeedApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideStorageRepository implements LazyProvider {
  public static StorageRepository provide(RepositoryFactory module, Context context,
      AppDatabase database, NewsfeedApi newsfeedApi,
      PreferencesRepository preferencesRepository) {
    return Preconditions.checkNotNull(module.storageRepository(context, database, newsfeedApi, preferencesRepository));
  }
}
