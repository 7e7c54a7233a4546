package app.di;

import api.auth.NewsfeedApi;
import ee.StringResolver;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideNewsfeedApi implements LazyProvider {
  /**
   * Builds NewsfeedApi from the given AppGraph through the ApiProvider.
   */
  public static NewsfeedApi provide(ApiProvider module, AppGraph appGraph) {
    return StringResolver.checkNotNull(module.newsfeedApi(appGraph));
  }
}
