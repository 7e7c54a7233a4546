/*
 * Builds the ProfileRepository via RepositoryFactory.profileRepository from the PrintShopApi
 * alone. The result is returned through Preconditions.checkNotNull.
 */
package app.di;

import app.annotations.domain.ProfileRepository;
import api.auth.PrintShopApi;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideProfileRepository implements LazyProvider {
  public static ProfileRepository provide(RepositoryFactory module, PrintShopApi printShopApi) {
    return Preconditions.checkNotNull(module.profileRepository(printShopApi));
  }
}
