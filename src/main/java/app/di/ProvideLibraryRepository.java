/*
 * Builds the LibraryRepository via RepositoryFactory.libraryRepository, forwarding its inputs in
 * the order received. The inputs are a Context, the documents and download repositories, the
 * database and the SearchApi. No other provider here takes SearchApi, and none takes the resulting
 * repository.
 */
package app.di;

import android.content.Context;

import app.annotations.domain.DocumentsRepository;
import app.annotations.domain.DownloadRepository;
import app.annotations.domain.LibraryRepository;
import api.auth.SearchApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideLibraryRepository implements LazyProvider {
  public static LibraryRepository provide(RepositoryFactory module, Context context,
      DocumentsRepository documentsRepository, DownloadRepository downloadRepository, AppDatabase db,
      SearchApi searchApi) {
    return Preconditions.checkNotNull(module.libraryRepository(context, documentsRepository, downloadRepository, db, searchApi));
  }
}
