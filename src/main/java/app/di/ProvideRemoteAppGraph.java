package app.di;

import remote.RemoteSource;
import ee.StringResolver;
import graph.AppGraph;
import inject.LazyProvider;
import app.listener.ApiErrorDispatcher;
import json.JsonSerializer;

public final class ProvideRemoteAppGraph implements LazyProvider {
  /**
   * The AppGraph variant that wraps a RemoteSource. ProvideAppGraph builds one without it from the
   * same module.
   */
  public static AppGraph provide(GraphProvider module, RemoteSource remoteSource,
      JsonSerializer jsonSerializer, ApiErrorDispatcher apiErrorDispatcher) {
    return StringResolver.checkNotNull(module.graphWithRemote(remoteSource, jsonSerializer, apiErrorDispatcher));
  }
}
