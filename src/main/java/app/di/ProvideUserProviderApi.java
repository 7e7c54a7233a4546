/*
 * Builds the UserProviderApi from the AppGraph via ApiProvider.userProviderApi. Only the
 * ReferenceRepository provider takes it.
 */
package app.di;

import api.auth.UserProviderApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideUserProviderApi implements LazyProvider {
  public static UserProviderApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.userProviderApi(appGraph));
  }
}
