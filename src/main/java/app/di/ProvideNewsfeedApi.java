/*
 * Builds the NewsfeedApi from the AppGraph via ApiProvider.newsfeedApi. StorageRepository is its
 * only consumer here.
 */
package app.di;

import api.auth.NewsfeedApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideNewsfeedApi implements LazyProvider {
  public static NewsfeedApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.newsfeedApi(appGraph));
  }
}
