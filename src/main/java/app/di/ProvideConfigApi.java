/*
 * Builds the ConfigApi from the AppGraph via ApiProvider.configApi. Only LegalRepository takes it
 * here.
 */
package app.di;

import api.auth.ConfigApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideConfigApi implements LazyProvider {
  public static ConfigApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.configApi(appGraph));
  }
}
