/*
 * Builds an AppGraph through GraphProvider.graphWithRemote. It adds a RemoteSource to the
 * JsonSerializer and ApiErrorDispatcher that the plain graph provider uses, and returns the same
 * type the API providers take.
 */
package app.di;

import remote.RemoteSource;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;
import app.listener.ApiErrorDispatcher;
import json.JsonSerializer;

public final class ProvideRemoteAppGraph implements LazyProvider {
  public static AppGraph provide(GraphProvider module, RemoteSource remoteSource,
      JsonSerializer jsonSerializer, ApiErrorDispatcher apiErrorDispatcher) {
    return Preconditions.checkNotNull(module.graphWithRemote(remoteSource, jsonSerializer, apiErrorDispatcher));
  }
}
