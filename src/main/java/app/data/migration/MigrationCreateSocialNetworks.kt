/*
 * Supplies the Room migration from schema version 1 to 2, which creates the social_networks table
 * keyed by id.
 */
package app.data.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MigrationCreateSocialNetworks {
    private val MIGRATION: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Only hint may be NULL here; the deprecated column is added later by the 4 to 5
            // migration.
            database.execSQL("CREATE TABLE `social_networks` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `hint` TEXT, PRIMARY KEY(`id`))")
        }
    }

    @JvmStatic
    val migration: Migration
        get() = MIGRATION
}
