/*
 * Creates the DataStore holding AnnotationsSyncState from a Context through
 * StoreModule.provideAnnotationsState. Only the DocumentStore provider takes this store type.
 */
package app.di;

import android.content.Context;

import app.settings.AnnotationsSyncState;
import androidx.datastore.core.DataStore;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideAnnotationsSyncStateStore implements LazyProvider {
  public static DataStore<AnnotationsSyncState> provide(StoreModule module, Context context) {
    return Preconditions.checkNotNull(module.provideAnnotationsState(context));
  }
}
