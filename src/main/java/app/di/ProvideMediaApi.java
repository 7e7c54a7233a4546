/*
 * Builds the MediaApi from the AppGraph via ApiProvider.mediaApi. Only the SubscriptionRepository
 * provider takes it.
 */
package app.di;

import api.auth.MediaApi;
import de.Preconditions;
import graph.AppGraph;
import inject.LazyProvider;

public final class ProvideMediaApi implements LazyProvider {
  public static MediaApi provide(ApiProvider module, AppGraph appGraph) {
    return Preconditions.checkNotNull(module.mediaApi(appGraph));
  }
}
