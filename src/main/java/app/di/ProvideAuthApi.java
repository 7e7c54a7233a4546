/*
 * Builds the AuthApi from the AppGraph through ApiProvider.authApi. AccountRepository is the only
 * provider here that takes it.
 */
package app.di;

import api.auth.AuthApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideAuthApi implements LazyProvider {
  public static AuthApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.authApi(appGraph));
  }
}
