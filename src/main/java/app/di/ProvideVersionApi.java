package app.di;

import api.auth.VersionApi;
import ee.StringResolver;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideVersionApi implements LazyProvider {
  /**
   * Builds VersionApi from the given AppGraph through the ApiProvider.
   */
  public static VersionApi provide(ApiProvider module, AppGraph appGraph) {
    return StringResolver.checkNotNull(module.versionApi(appGraph));
  }
}
