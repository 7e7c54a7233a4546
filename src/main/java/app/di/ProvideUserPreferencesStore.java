package app.di;

import android.content.Context;

import app.settings.UserPreferences;
import datastore.DataStore;
import ee.StringResolver;
import inject.LazyProvider;

public final class ProvideUserPreferencesStore implements LazyProvider {
  /**
   * Returns the UserPreferences data store created by StoreModule for this context.
   */
  public static DataStore<UserPreferences> provide(StoreModule module, Context context) {
    return StringResolver.checkNotNull(module.provideUserPrefs(context));
  }
}
