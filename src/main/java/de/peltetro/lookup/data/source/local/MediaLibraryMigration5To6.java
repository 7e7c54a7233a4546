package de.peltetro.lookup.data.source.local;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** Migra la base de datos de la versión 5 a la 6: crea la tabla de descargas de la mediateca y sus índices. */
class MediaLibraryMigration5To6 extends Migration {
  /**
   * Runs only on an upgrade from version 5 to version 6.
   */
  public MediaLibraryMigration5To6() {
    super(5, 6);
  }

  @Override
  public void migrate(SupportSQLiteDatabase database) {
    // IF NOT EXISTS makes a re-run harmless when the table is already there.
    database.execSQL("CREATE TABLE IF NOT EXISTS `mediaLibraryDownloads` (`downloadId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `downloadedSize` INTEGER NOT NULL, `path` TEXT NOT NULL, `loadingStatus` TEXT NOT NULL, PRIMARY KEY(`downloadId`))");
    // The index names must match the names the schema expects, or validation of the schema fails.
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_mediaLibraryDownloads_downloadId` ON `mediaLibraryDownloads` (`downloadId`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_mediaLibraryDownloads_fileId` ON `mediaLibraryDownloads` (`fileId`)");
  }
}
