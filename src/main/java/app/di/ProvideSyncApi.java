package app.di;

import api.auth.SyncApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideSyncApi implements LazyProvider {
  /**
   * Builds SyncApi from the given AppGraph through the ApiProvider.
   */
  public static SyncApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.syncApi(appGraph));
  }
}
