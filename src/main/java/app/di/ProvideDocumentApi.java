package app.di;

import api.auth.LicenseApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideDocumentApi implements LazyProvider {
  /**
   * Builds LicenseApi from the given AppGraph through the ApiProvider.
   */
  public static LicenseApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.documentApi(appGraph));
  }
}
