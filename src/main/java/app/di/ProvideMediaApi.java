package app.di;

import api.auth.MediaApi;
import ee.StringResolver;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideMediaApi implements LazyProvider {
  /**
   * Builds MediaApi from the given AppGraph through the ApiProvider.
   */
  public static MediaApi provide(ApiProvider module, AppGraph appGraph) {
    return StringResolver.checkNotNull(module.mediaApi(appGraph));
  }
}
