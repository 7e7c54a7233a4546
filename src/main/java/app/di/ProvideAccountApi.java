package app.di;

import api.auth.AccountApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideAccountApi implements LazyProvider {
  /**
   * Builds AccountApi from the given AppGraph through the ApiProvider.
   */
  public static AccountApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.accountApi(appGraph));
  }
}
