/*
 * Supplies the Room migration from schema version 3 to 4, which rebuilds pageToVersion with a
 * composite primary key, two foreign keys and a versionId index. Rows are copied into a temporary
 * table, the old table is dropped and the copy renamed back, so these steps must run in exactly
 * this order.
 */
package app.data.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MigrationRecreatePageToVersion {
    private val MIGRATION: Migration = object : Migration(3, 4) {
        // pageToVersion is rebuilt through this temporary table and then renamed back
        private val tableName = "tempPageToVersion"

        override fun migrate(database: SupportSQLiteDatabase) {
            // The key spans pageId, versionId and number, and deleting a page or version cascades
            // to its rows here.
            database.execSQL("CREATE TABLE IF NOT EXISTS `$tableName` (`pageId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `number` INTEGER NOT NULL, `info` TEXT NOT NULL, PRIMARY KEY(`pageId`, `versionId`, `number`), FOREIGN KEY(`pageId`) REFERENCES `pages`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
            // If existing rows repeat a key triple, this insert hits a primary key conflict and
            // the migration fails.
            database.execSQL("INSERT INTO `${tableName}` (`pageId`,`versionId`,`number`,`info`) SELECT `pageId`, `versionId`, `number`, `info` FROM `pageToVersion`")
            database.execSQL("DROP TABLE `pageToVersion`")
            database.execSQL("ALTER TABLE `$tableName` RENAME TO `pageToVersion`")
            // The index is built only after the rename, because before that no table named
            // pageToVersion exists.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pageToVersion_versionId` ON `pageToVersion` (`versionId`)")
        }
    }

    @JvmStatic
    val migration: Migration
        get() = MIGRATION
}
