/*
 * Builds the LibraryApi from the AppGraph via ApiProvider.libraryApi. The documents, installation
 * and translation repositories take it.
 */
package app.di;

import api.auth.LibraryApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideLibraryApi implements LazyProvider {
  public static LibraryApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.libraryApi(appGraph));
  }
}
