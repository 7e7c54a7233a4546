/*
 * Builds the SearchApi from the AppGraph via ApiProvider.searchApi. Only the LibraryRepository
 * provider consumes it.
 */
package app.di;

import api.auth.SearchApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideSearchApi implements LazyProvider {
  public static SearchApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.searchApi(appGraph));
  }
}
