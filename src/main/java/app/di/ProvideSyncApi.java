package app.di;

import api.auth.InstallationApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideSyncApi implements LazyProvider {
  /**
   * Builds InstallationApi from the given AppGraph through the ApiProvider.
   */
  public static InstallationApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.syncApi(appGraph));
  }
}
