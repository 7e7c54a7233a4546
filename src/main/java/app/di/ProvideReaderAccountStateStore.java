/*
 * Creates the DataStore of ReaderAccountState from a Context via StoreModule.provideReaderState.
 * The account, connection-monitor and reference providers take this store type.
 */
package app.di;

import android.content.Context;

import app.settings.ReaderAccountState;
import androidx.datastore.core.DataStore;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideReaderAccountStateStore implements LazyProvider {
  public static DataStore<ReaderAccountState> provide(StoreModule module, Context context) {
    return Preconditions.checkNotNull(module.provideReaderState(context));
  }
}
