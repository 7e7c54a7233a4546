/*
 * Builds the ConnectionMonitor through RepositoryFactory.connectionMonitor and forwards all six
 * inputs in the order received. The inputs are a Context, the AppDatabase, a JsonSerializer and
 * three DataStores: ReaderAccountState, ApiTokens and UserPreferences.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.ConnectionMonitor;
import app.settings.ApiTokens;
import app.settings.ReaderAccountState;
import app.settings.UserPreferences;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import androidx.datastore.core.DataStore;
import inject.LazyProvider;
import json.JsonSerializer;

public final class ProvideConnectionMonitor implements LazyProvider {
  /**
   * Takes no API client and no repository directly; its inputs are only the database, stores and
   * serializer.
   */
  public static ConnectionMonitor provide(RepositoryFactory module, Context context,
      AppDatabase database, DataStore<ReaderAccountState> readerAccountDataStore,
      DataStore<ApiTokens> apiTokensDataStore, DataStore<UserPreferences> userPrefsDataStore,
      JsonSerializer jsonSerializer) {
    return Preconditions.checkNotNull(module.connectionMonitor(context, database, readerAccountDataStore, apiTokensDataStore, userPrefsDataStore, jsonSerializer));
  }
}
