/*
 * Builds the PakApi from the AppGraph via ApiProvider.pakApi. Only InstallationRepository takes
 * it.
 */
package app.di;

import api.auth.PakApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvidePakApi implements LazyProvider {
  public static PakApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.pakApi(appGraph));
  }
}
