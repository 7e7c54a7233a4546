/*
 * Builds the ReadingRepository from the database and the SettingsDao via
 * RepositoryFactory.readingRepository. It takes no API client, and the ReportRepository provider
 * takes the result.
 */
package app.di;

import app.annotations.domain.ReadingRepository;
import app.annotations.domain.SettingsDao;
import de.peltetro.lookup.data.source.local.AppDatabase;
import de.Preconditions;
import inject.LazyProvider;

public final class ProvideReadingRepository implements LazyProvider {
  public static ReadingRepository provide(RepositoryFactory module, AppDatabase database,
      SettingsDao settingsDao) {
    return Preconditions.checkNotNull(module.readingRepository(database, settingsDao));
  }
}
