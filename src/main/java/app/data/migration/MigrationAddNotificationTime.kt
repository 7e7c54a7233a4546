/*
 * Supplies the Room migration from schema version 2 to 3, adding a nullable notificationTime
 * column to documents.
 */
package app.data.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MigrationAddNotificationTime {
    private val MIGRATION: Migration = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rows simply hold NULL, so no backfill step is needed.
            database.execSQL("ALTER TABLE documents ADD COLUMN notificationTime INTEGER DEFAULT NULL")
        }
    }


    @JvmStatic
    val migration: Migration
        get() = MIGRATION
}
