package app.di

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.DatabaseCleaner
import app.data.migration.MigrationAddDeprecated
import app.data.migration.MigrationAddNotificationTime
import app.data.migration.MigrationCreateSocialNetworks
import app.data.migration.MigrationRecreatePageToVersion
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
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
                MigrationCreateSocialNetworks.migration,
                MigrationAddNotificationTime.migration,
                MigrationRecreatePageToVersion.migration,
                MigrationAddDeprecated.migration
            )
            .addCallback(object : RoomDatabase.Callback() {
                // Runs only when the file is first created, never after a migration, so a migrated
                // database is not prefilled.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                    // Prefill is launched, not awaited, so the database is returned and may be
                    // queried before the prefill rows exist. It starts at once, so its transaction
                    // is queued while the file is created, ahead of the writes queued once it is open.
                    externalScope.launch(start = CoroutineStart.UNDISPATCHED) {
                        prefillHelper.clean()
                    }
                }
            })
            .build()
        return database
    }
}
