/*
 * Builds a ReviewRepository through RepositoryFactory.reviewRepository. Its inputs are a
 * BillingManager, the GooglePlayApi, the PreferencesRepository, a Context and a CoroutineScope,
 * forwarded in the order received.
 */
package app.di;

import android.content.Context;

import app.annotations.data.BillingManager;
import app.annotations.domain.PreferencesRepository;
import app.annotations.domain.ReviewRepository;
import api.auth.GooglePlayApi;
import de.Preconditions;
import kotlinx.coroutines.CoroutineScope;
import inject.LazyProvider;

public final class ProvideCategoryRepository implements LazyProvider {
  /**
   * PreferencesRepository arrives directly, not as dagger.Lazy, so it must be buildable before
   * this repository.
   */
  public static ReviewRepository provide(RepositoryFactory module, BillingManager googleBillingManager,
      GooglePlayApi googlePlayApi, PreferencesRepository preferencesRepository, Context context,
      CoroutineScope coroutineScope) {
    return Preconditions.checkNotNull(module.reviewRepository(googleBillingManager, googlePlayApi, preferencesRepository, context, coroutineScope));
  }
}
