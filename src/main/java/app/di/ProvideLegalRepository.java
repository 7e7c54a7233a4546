/*
 * Builds the LegalRepository from a Context, the ConfigApi and the PreferencesRepository via
 * RepositoryFactory.legalRepository, forwarding the three in the order received. No provider here
 * takes the result.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.LegalRepository;
import app.annotations.domain.PreferencesRepository;
import api.auth.ConfigApi;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideLegalRepository implements LazyProvider {
  public static LegalRepository provide(RepositoryFactory module, Context context,
      ConfigApi configApi, PreferencesRepository preferencesRepository) {
    return Preconditions.checkNotNull(module.legalRepository(context, configApi, preferencesRepository));
  }
}
