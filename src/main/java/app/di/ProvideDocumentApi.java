package app.di;

import api.auth.DocumentApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideDocumentApi implements LazyProvider {
  /**
   * Builds DocumentApi from the given AppGraph through the ApiProvider.
   */
  public static DocumentApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.documentApi(appGraph));
  }
}
