package app.di;

import api.auth.ReaderApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideAccountApi implements LazyProvider {
  /**
   * Builds ReaderApi from the given AppGraph through the ApiProvider.
   */
  public static ReaderApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.accountApi(appGraph));
  }
}
