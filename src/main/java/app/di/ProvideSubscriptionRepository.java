/*
 * Builds the SubscriptionRepository via RepositoryFactory.subscriptionRepository, forwarding its
 * inputs in the order received. The inputs are the MediaApi, the database, a Context, the
 * CredentialStore, the TranslationRepository and a CoroutineScope.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.CredentialStore;
import app.annotations.domain.SubscriptionRepository;
import app.annotations.domain.TranslationRepository;
import api.auth.MediaApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import kotlinx.coroutines.CoroutineScope;
import inject.LazyProvider;

public final class ProvideSubscriptionRepository implements LazyProvider {
  /**
   * TranslationRepository comes in directly, so its own inputs, including InstallationRepository
   * and PreferencesRepository, must be buildable first.
   */
  public static SubscriptionRepository provide(RepositoryFactory module, MediaApi mediaApi,
      AppDatabase db, Context context, CredentialStore credentialStore,
      TranslationRepository translationRepository, CoroutineScope coroutineScope) {
    return Preconditions.checkNotNull(module.subscriptionRepository(mediaApi, db, context, credentialStore, translationRepository, coroutineScope));
  }
}
