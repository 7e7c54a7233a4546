package app.di

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.DatabaseCleaner
import app.data.migration.MIGRATION_ADD_DEPRECATED
import app.data.migration.MIGRATION_ADD_NOTIFICATION_TIME
import app.data.migration.MIGRATION_CREATE_SOCIAL_NETWORKS
import app.data.migration.MIGRATION_RECREATE_PAGE_TO_VERSION
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DbModule {
    /**
     * Provides the Room database instance with its migrations.
     * When the database is first created, it is prefilled in [externalScope].
     */
    fun provideAppDatabase(
        appContext: Context,
        prefillHelper: DatabaseCleaner,
        externalScope: CoroutineScope
    ): AppDatabase {
        // The name "lookup.db" is the on-device file, so changing it starts a fresh database and
        // skips every migration.
        val database = Room.databaseBuilder(
            appContext,
            AppDatabase::class.java,
            "lookup.db"
        )
            .addMigrations(
                MIGRATION_CREATE_SOCIAL_NETWORKS,
                MIGRATION_ADD_NOTIFICATION_TIME,
                MIGRATION_RECREATE_PAGE_TO_VERSION,
                MIGRATION_ADD_DEPRECATED
            )
            .addCallback(object : RoomDatabase.Callback() {
                // Runs only when the file is first created, never after a migration, so a migrated
                // database is not prefilled.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                    // Prefill is launched, not awaited, so the database is returned and may be
                    // queried before the prefill rows exist.
                    externalScope.launch {
                        prefillHelper.prefill()
                    }
                }
            })
            .build()
        return database
    }
}
