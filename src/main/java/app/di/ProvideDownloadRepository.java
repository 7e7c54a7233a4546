/*
 * Builds the DownloadRepository via RepositoryFactory.downloadRepository, forwarding its inputs in
 * the order received. The inputs are a Context, the VersionApi, the database, a JsonSerializer,
 * the CredentialStore and a CoroutineScope. It takes no other repository, so the documents,
 * library, deep-link and DocumentStore providers can depend on it without forming a loop.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.CredentialStore;
import app.annotations.domain.DownloadRepository;
import api.auth.VersionApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import kotlinx.coroutines.CoroutineScope;
import inject.LazyProvider;
import json.JsonSerializer;

public final class ProvideDownloadRepository implements LazyProvider {
  public static DownloadRepository provide(RepositoryFactory module, Context context,
      VersionApi versionApi, AppDatabase db, JsonSerializer jsonSerializer,
      CredentialStore credentialStore, CoroutineScope coroutineScope) {
    return Preconditions.checkNotNull(module.downloadRepository(context, versionApi, db, jsonSerializer, credentialStore, coroutineScope));
  }
}
