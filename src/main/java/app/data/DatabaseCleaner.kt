package app.data

import androidx.room.withTransaction
import de.peltetro.lookup.data.source.local.AppDatabase
import javax.inject.Provider

class DatabaseCleaner(
    private val databaseProvider: Provider<AppDatabase>
) {
    suspend fun clean() {
        databaseProvider.get().run { withTransaction {
            // The document table is cleared and the personal annotation folder, which new
            // bookmarks and drawings go to, is put in; the database itself stays open.
            documentsDao().deleteAll()
            annotationsDao().addPersonalFolder()
        } }
    }
}
