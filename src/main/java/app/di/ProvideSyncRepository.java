/*
 * Builds the DocumentStore via RepositoryFactory.documentStore, forwarding all eight inputs in the
 * order received. The inputs are the database, the UserPreferences and AnnotationsSyncState
 * DataStores, the AnnotationApi, the download and account repositories, a Context and a
 * JsonSerializer.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.AccountRepository;
import app.annotations.domain.DownloadRepository;
import app.annotations.domain.DocumentStore;
import app.settings.AnnotationsSyncState;
import app.settings.UserPreferences;
import api.auth.AnnotationApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import androidx.datastore.core.DataStore;
import inject.LazyProvider;
import json.JsonSerializer;

public final class ProvideSyncRepository implements LazyProvider {
  /**
   * This is the only provider that takes the AnnotationApi or the AnnotationsSyncState store.
   * PreferencesRepository and DeepLinkHandler take the DocumentStore it returns.
   */
  public static DocumentStore provide(RepositoryFactory module, AppDatabase database,
      DataStore<UserPreferences> userPrefsDataStore,
      DataStore<AnnotationsSyncState> annotationsDataStore, AnnotationApi annotationApi,
      DownloadRepository downloadRepository, AccountRepository accountRepository, Context context,
      JsonSerializer jsonSerializer) {
    return Preconditions.checkNotNull(module.documentStore(database, userPrefsDataStore, annotationsDataStore, annotationApi, downloadRepository, accountRepository, context, jsonSerializer));
  }
}
