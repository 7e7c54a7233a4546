/*
 * Builds the CredentialStore from a Context and the ApiTokens DataStore via
 * RepositoryFactory.credentialStore. The account, download, progress, subscription and translation
 * providers take the result.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.CredentialStore;
import app.settings.ApiTokens;
import de.Preconditions;
import androidx.datastore.core.DataStore;
import inject.LazyProvider;

public final class ProvideCacheStore implements LazyProvider {
  public static CredentialStore provide(RepositoryFactory module, Context context,
      DataStore<ApiTokens> apiTokensDataStore) {
    return Preconditions.checkNotNull(module.credentialStore(context, apiTokensDataStore));
  }
}
