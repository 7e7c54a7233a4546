/*
 * Builds the GooglePlayApi from the AppGraph via ApiProvider.googlePlayApi. The ReviewRepository
 * provider is its only consumer here.
 */
package app.di;

import api.auth.GooglePlayApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideGooglePlayApi implements LazyProvider {
  public static GooglePlayApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.googlePlayApi(appGraph));
  }
}
