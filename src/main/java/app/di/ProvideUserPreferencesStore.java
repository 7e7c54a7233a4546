/*
 * Creates the DataStore of UserPreferences from a Context via StoreModule.provideUserPrefs. The
 * SettingsDao, ConnectionMonitor and DocumentStore providers take this store type.
 */
package app.di;

import android.content.Context;

import app.settings.UserPreferences;
import androidx.datastore.core.DataStore;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideUserPreferencesStore implements LazyProvider {
  public static DataStore<UserPreferences> provide(StoreModule module, Context context) {
    return Preconditions.checkNotNull(module.provideUserPrefs(context));
  }
}
