/*
 * Creates the DataStore of AppState from a Context via StoreModule.provideAppState.
 * PreferencesRepository is the only provider here that takes this store type.
 */
package app.di;

import android.content.Context;

import app.settings.AppState;
import androidx.datastore.core.DataStore;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideAppStateStore implements LazyProvider {
  public static DataStore<AppState> provide(StoreModule module, Context context) {
    return Preconditions.checkNotNull(module.provideAppState(context));
  }
}
