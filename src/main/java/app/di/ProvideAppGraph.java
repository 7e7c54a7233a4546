/*
 * Builds an AppGraph without a RemoteSource, from a JsonSerializer and an ApiErrorDispatcher, via
 * GraphProvider.graph. Every API provider here takes an AppGraph.
 */
package app.di;

import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;
import app.listener.ApiErrorDispatcher;
import json.JsonSerializer;

public final class ProvideAppGraph implements LazyProvider {
  public static AppGraph provide(GraphProvider module, JsonSerializer jsonSerializer,
      ApiErrorDispatcher apiErrorDispatcher) {
    return Preconditions.checkNotNull(module.graph(jsonSerializer, apiErrorDispatcher));
  }
}
