/*
 * Opens the AppDatabase through DbModule.provideAppDatabase, giving it a Context, a
 * DatabaseCleaner and a CoroutineScope. Most repository providers here take the resulting
 * database.
 */
package app.di;

import android.content.Context;

import app.data.DatabaseCleaner;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import kotlinx.coroutines.CoroutineScope;
import inject.LazyProvider;

public final class ProvideDatabase implements LazyProvider {
  public static AppDatabase provide(DbModule module, Context context, DatabaseCleaner cleaner,
      CoroutineScope coroutineScope) {
    return Preconditions.checkNotNull(module.provideAppDatabase(context, cleaner, coroutineScope));
  }
}
