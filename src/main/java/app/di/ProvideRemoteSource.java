/*
 * Builds the RemoteSource from an AuthorizationManager via GraphProvider.remoteSource. This
 * RemoteSource is the extra input that graphWithRemote needs and graph does not.
 */
package app.di;

import remote.RemoteSource;
import de.Preconditions;
import inject.LazyProvider;
import auth2.AuthorizationManager;

public final class ProvideRemoteSource implements LazyProvider {
  public static RemoteSource provide(GraphProvider module, AuthorizationManager authorizationManager) {
    return Preconditions.checkNotNull(module.remoteSource(authorizationManager));
  }
}
