/*
 * Builds the ClientStateApi from the AppGraph via ApiProvider.clientStateApi. ReportRepository is
 * its only consumer among these providers.
 */
package app.di;

import api.auth.ClientStateApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideClientStateApi implements LazyProvider {
  public static ClientStateApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.clientStateApi(appGraph));
  }
}
