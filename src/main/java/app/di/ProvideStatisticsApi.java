package app.di;

import api.auth.StatisticsApi;
import ee.StringResolver;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideStatisticsApi implements LazyProvider {
  /**
   * Builds StatisticsApi from the given AppGraph through the ApiProvider.
   */
  public static StatisticsApi provide(ApiProvider module, AppGraph appGraph) {
    return StringResolver.checkNotNull(module.statisticsApi(appGraph));
  }
}
