package app.di;

import api.auth.PakApi;
import ee.StringResolver;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvidePakApi implements LazyProvider {
  /**
   * Builds PakApi from the given AppGraph through the ApiProvider.
   */
  public static PakApi provide(ApiProvider module, AppGraph appGraph) {
    return StringResolver.checkNotNull(module.pakApi(appGraph));
  }
}
