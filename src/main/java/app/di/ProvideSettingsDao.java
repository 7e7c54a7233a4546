/*
 * Builds the SettingsDao around the UserPreferences DataStore via RepositoryFactory.settingsDao.
 * The documents and reading repository providers take the result.
 */
package app.di;

import app.annotations.domain.SettingsDao;
import app.settings.UserPreferences;
import de.Preconditions;
import androidx.datastore.core.DataStore;
import inject.LazyProvider;

public final class ProvideSettingsDao implements LazyProvider {
  public static SettingsDao provide(RepositoryFactory module, DataStore<UserPreferences> userDataStore) {
    return Preconditions.checkNotNull(module.settingsDao(userDataStore));
  }
}
