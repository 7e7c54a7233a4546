/*
 * Builds the PrintShopApi from the AppGraph via ApiProvider.printShopApi. Only ProfileRepository
 * consumes it.
 */
package app.di;

import api.auth.PrintShopApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvidePrintShopApi implements LazyProvider {
  public static PrintShopApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.printShopApi(appGraph));
  }
}
