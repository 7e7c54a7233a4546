/*
 * Builds the StatisticsApi from the AppGraph via ApiProvider.statisticsApi. The ProgressRepository
 * provider is its sole consumer here.
 */
package app.di;

import api.auth.StatisticsApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideStatisticsApi implements LazyProvider {
  public static StatisticsApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.statisticsApi(appGraph));
  }
}
