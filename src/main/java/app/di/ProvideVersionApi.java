/*
 * Builds the VersionApi from the AppGraph via ApiProvider.versionApi. The documents and download
 * repositories take it.
 */
package app.di;

import api.auth.VersionApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideVersionApi implements LazyProvider {
  public static VersionApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.versionApi(appGraph));
  }
}
