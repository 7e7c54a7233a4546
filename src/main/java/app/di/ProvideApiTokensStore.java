/*
 * Creates the DataStore of ApiTokens from a Context via StoreModule.provideApiTokensState. The
 * CredentialStore, ConnectionMonitor and TranslationRepository providers take this store type.
 */
package app.di;

import android.content.Context;

import app.settings.ApiTokens;
import androidx.datastore.core.DataStore;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideApiTokensStore implements LazyProvider {
  public static DataStore<ApiTokens> provide(StoreModule module, Context context) {
    return Preconditions.checkNotNull(module.provideApiTokensState(context));
  }
}
