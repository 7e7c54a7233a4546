package app.data

import de.peltetro.lookup.data.source.local.AppDatabase
import javax.inject.Provider

class DatabaseCleaner(
    private val databaseProvider: Provider<AppDatabase>
) {
    suspend fun clean() {
        databaseProvider.get().run {
            // Only the document table is cleared here; the database itself stays open and other
            // tables keep their rows.
            documentsDao().deleteAll()
        }
    }
}
