/*
 * Builds the AccountRepository by passing nine inputs, in the order received, to
 * RepositoryFactory.accountRepository. The inputs include both the AuthApi and ReaderApi clients,
 * the ReaderAccountState DataStore, the AppDatabase, the CredentialStore and a CoroutineScope.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.AccountRepository;
import app.annotations.domain.CredentialStore;
import app.annotations.domain.DocumentsRepository;
import app.settings.ReaderAccountState;
import api.auth.ReaderApi;
import api.auth.AuthApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import kotlinx.coroutines.CoroutineScope;
import androidx.datastore.core.DataStore;
import app.listener.ApiErrorDispatcher;
import inject.LazyProvider;

public final class ProvideAccountRepository implements LazyProvider {
  /**
   * DocumentsRepository is taken directly. Its own provider gets PreferencesRepository and
   * InstallationRepository only through dagger.Lazy, and both of those take this
   * AccountRepository, so the Lazy handles are what let this pair be built.
   */
  public static AccountRepository provide(RepositoryFactory module, Context context, AuthApi authApi,
      ReaderApi accountApi, DataStore<ReaderAccountState> readerAccountDataStore, AppDatabase database,
      CredentialStore credentialStore, DocumentsRepository documentsRepository,
      ApiErrorDispatcher apiErrorDispatcher, CoroutineScope coroutineScope) {
    return Preconditions.checkNotNull(module.accountRepository(context, authApi, accountApi, readerAccountDataStore, database, credentialStore, documentsRepository, apiErrorDispatcher, coroutineScope));
  }
}
