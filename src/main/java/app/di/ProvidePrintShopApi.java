package app.di;

import api.auth.PrintShopApi;
import ee.StringResolver;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvidePrintShopApi implements LazyProvider {
  /**
   * Builds PrintShopApi from the given AppGraph through the ApiProvider.
   */
  public static PrintShopApi provide(ApiProvider module, AppGraph appGraph) {
    return StringResolver.checkNotNull(module.printShopApi(appGraph));
  }
}
