/*
 * Builds the ProgressRepository from a Context, the database, the StatisticsApi and the
 * CredentialStore via RepositoryFactory.progressRepository, in the order received. It is the only
 * consumer of StatisticsApi here.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.CredentialStore;
import app.annotations.domain.ProgressRepository;
import api.auth.StatisticsApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideProgressRepository implements LazyProvider {
  public static ProgressRepository provide(RepositoryFactory module, Context context,
      AppDatabase db, StatisticsApi statisticsApi, CredentialStore credentialStore) {
    return Preconditions.checkNotNull(module.progressRepository(context, db, statisticsApi, credentialStore));
  }
}
