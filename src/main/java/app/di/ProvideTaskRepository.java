/*
 * Builds the TranslationRepository via RepositoryFactory.translationRepository. Its inputs are the
 * InstallationApi and LibraryApi, the ApiTokens DataStore, the database, the preferences and
 * installation repositories, the CredentialStore and a Context. The SubscriptionRepository and
 * SyncLibraryUseCase providers take the result.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.CredentialStore;
import app.annotations.domain.InstallationRepository;
import app.annotations.domain.PreferencesRepository;
import app.annotations.domain.TranslationRepository;
import app.settings.ApiTokens;
import api.auth.LibraryApi;
import api.auth.InstallationApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import androidx.datastore.core.DataStore;
import inject.LazyProvider;

public final class ProvideTaskRepository implements LazyProvider {
  /**
   * Returns the TranslationRepository built by the RepositoryFactory. All eight dependencies are
   * forwarded in the same order, and the result goes through Preconditions.checkNotNull.
   */
  public static TranslationRepository provide(RepositoryFactory module, Context context, InstallationApi syncApi,
      LibraryApi libraryApi, DataStore<ApiTokens> apiTokenDataStore, AppDatabase db,
      PreferencesRepository preferencesRepository, InstallationRepository installationRepository,
      CredentialStore credentialStore) {
    // InstallationRepository depends on AccountRepository, and PreferencesRepository depends on
    // both AccountRepository and DocumentStore. Neither is wrapped in dagger.Lazy here, so both
    // chains must be buildable before this call.
    return Preconditions.checkNotNull(module.translationRepository(context, syncApi, libraryApi,
        apiTokenDataStore, db, preferencesRepository, installationRepository, credentialStore));
  }
}
