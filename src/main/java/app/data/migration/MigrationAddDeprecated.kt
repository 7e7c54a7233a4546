/*
 * Supplies the Room migration from schema version 4 to 5, which adds a deprecated flag column to
 * social_networks.
 */
package app.data.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MigrationAddDeprecated {
    private val MIGRATION: Migration = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rows get 0, since a NOT NULL column added to a filled table needs a
            // default.
            database.execSQL("ALTER TABLE social_networks ADD COLUMN deprecated INTEGER NOT NULL DEFAULT 0")
        }
    }

    @JvmStatic
    val migration: Migration
        get() = MIGRATION
}
