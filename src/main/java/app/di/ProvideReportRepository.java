/*
 * Builds the ReportRepository via RepositoryFactory.reportRepository, forwarding its inputs in the
 * order received. The inputs are the reading, preferences and account repositories, the database
 * and the ClientStateApi.
 */
package app.di;

import app.annotations.domain.AccountRepository;
import app.annotations.domain.PreferencesRepository;
import app.annotations.domain.ReadingRepository;
import app.annotations.domain.ReportRepository;
import api.auth.ClientStateApi;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideReportRepository implements LazyProvider {
  /**
   * All three repository inputs are direct, so each must be constructible before this one.
   * ReadingRepository itself needs only the database and the SettingsDao.
   */
  public static ReportRepository provide(RepositoryFactory module,
      ReadingRepository readingRepository, PreferencesRepository preferencesRepository,
      AccountRepository accountRepository, AppDatabase db, ClientStateApi clientStateApi) {
    return Preconditions.checkNotNull(module.reportRepository(readingRepository, preferencesRepository, accountRepository, db, clientStateApi));
  }
}
