package app.di;

import api.auth.ConfigApi;
import ee.StringResolver;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideConfigApi implements LazyProvider {
  /**
   * Builds ConfigApi from the given AppGraph through the ApiProvider.
   */
  public static ConfigApi provide(ApiProvider module, AppGraph appGraph) {
    return StringResolver.checkNotNull(module.configApi(appGraph));
  }
}
