/*
 * Gives the app's Room database its concrete behaviour. It hands out one lazily built data-access
 * object per DAO interface, declares twenty SQLite tables with their keys, indices and foreign
 * keys, and supplies the hooks Room's open helper calls to create, drop, open, migrate and check
 * them. On first access Room calls createOpenHelper: its callback runs createAllTables for a new
 * file, onPreMigrate, migrations and then onValidateSchema for an older file, and onOpen on every
 * open, which stores the handle and switches foreign keys on. The same table list appears in
 * createAllTables, dropAllTables, clearAllTables, onValidateSchema and createInvalidationTracker,
 * and all five must name the same tables. Every DAO accessor locks the same monitor, the database
 * object, for its one-time creation, and getRequiredTypeConverters pairs each DAO interface with
 * the class its accessor builds.
 */
package de.peltetro.lookup.data.source.local;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.dao2.AnnotationDaoImpl;
import app.dao2.AnnotationsDao;
import app.dao2.AttachmentsDao;
import app.dao2.CategoriesDao;
import app.dao2.CategoryDaoImpl;
import app.dao2.DocumentDaoImpl;
import app.dao2.DocumentsDao;
import app.dao2.DownloadsDao;
import dao.DownloadsDaoImpl;
import app.dao2.FileDao;
import app.dao2.ListingDao;
import app.dao2.MediaDao;
import dao.MediaDaoImpl;
import app.dao2.NewsDaoImpl;
import app.dao2.PageDaoImpl;
import app.dao2.PagesDao;
import app.dao2.PakDaoImpl;
import app.dao2.SearchHistoryDaoImpl;
import app.dao2.SocialNetworkDao;
import app.dao2.SocialNetworksDao;
import app.dao2.StatisticsDao;
import app.dao2.TagDao;
import app.dao2.VersionDao;
import app.dao2.VersionLoadingDaoImpl;
import app.dao2.VersionsDao;
import app.dao2.VersionsLoadingDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Subclass of AppDatabase that fills in all of its abstract DAO accessors and schema hooks; every
 * DAO created here receives this same database instance in its constructor.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is written at most once, inside the synchronized block of its
   * accessor. The fields are volatile so that the unlocked first read in an accessor sees a fully
   * built object written by another thread, which the double-checked pattern depends on.
   */
  private volatile DocumentsDao documentsDao;

  private volatile VersionsDao versionsDao;

  private volatile VersionsLoadingDao versionsLoadingDao;

  private volatile PagesDao pagesDao;

  private volatile MediaDao mediaDao;

  private volatile CategoriesDao categoriesDao;

  private volatile AnnotationsDao annotationsDao;

  private volatile ListingDao listingDao;

  private volatile FileDao fileDao;

  private volatile AttachmentsDao attachmentsDao;

  private volatile TagDao tagDao;

  private volatile SocialNetworksDao socialNetworksDao;

  /**
   * Last of the 13 lazily created DAO slots; each slot has exactly one accessor below and one
   * matching entry in getRequiredTypeConverters().
   */
  private volatile DownloadsDao downloadsDao;

  /**
   * Returns the one AnnotationsDao of this database, building an AnnotationDaoImpl bound to this
   * instance on the first call; later calls from any thread get the same object.
   */
  @Override
  public AnnotationsDao annotationsDao() {
    // Fast path without locking: once the field is set it never changes again, so a non-null read
    // can be returned directly.
    if (annotationsDao != null) {
      return annotationsDao;
    } else {
      // Locks the database object itself, the monitor every DAO accessor here shares, so first
      // calls to two different accessors also wait on each other briefly.
      synchronized(this) {
        // Checked again under the lock because another thread may have created the object between
        // the unlocked read and entering this block; skipping this check would build a second
        // instance and hand different callers different objects.
        if(annotationsDao == null) {
          annotationsDao = new AnnotationDaoImpl(this);
        }
        // Returned while the lock is still held, so the value is the one this thread saw or wrote
        // under it.
        return annotationsDao;
      }
    }
  }

  /**
   * Returns the single CategoriesDao, built once as a CategoryDaoImpl with the same double-checked
   * pattern as annotationsDao().
   */
  @Override
  public CategoriesDao categoriesDao() {
    if (categoriesDao != null) {
      return categoriesDao;
    } else {
      synchronized(this) {
        if(categoriesDao == null) {
          categoriesDao = new CategoryDaoImpl(this);
        }
        return categoriesDao;
      }
    }
  }

  /**
   * Returns the single DocumentsDao, built once as a DocumentDaoImpl; concurrent first calls are
   * serialized on this object, so only one instance is constructed.
   */
  @Override
  public DocumentsDao documentsDao() {
    if (documentsDao != null) {
      return documentsDao;
    } else {
      synchronized(this) {
        if(documentsDao == null) {
          documentsDao = new DocumentDaoImpl(this);
        }
        return documentsDao;
      }
    }
  }

  /**
   * Returns the single MediaDao, built once as a MediaDaoImpl under the shared lock; that class is
   * imported from a different package than most DAO classes here, but the creation pattern is the
   * same.
   */
  @Override
  public MediaDao mediaDao() {
    if (mediaDao != null) {
      return mediaDao;
    } else {
      synchronized(this) {
        if(mediaDao == null) {
          mediaDao = new MediaDaoImpl(this);
        }
        return mediaDao;
      }
    }
  }

  /**
   * Returns the single DownloadsDao, built once as a DownloadsDaoImpl under the shared lock.
   */
  @Override
  public DownloadsDao downloadsDao() {
    if (downloadsDao != null) {
      return downloadsDao;
    } else {
      synchronized(this) {
        if(downloadsDao == null) {
          downloadsDao = new DownloadsDaoImpl(this);
        }
        return downloadsDao;
      }
    }
  }

  /**
   * Same once-only lazy creation; the field type and the created class differ in name, and the
   * converter map in getRequiredTypeConverters() pairs the same two types.
   */
  @Override
  public FileDao fileDao() {
    // Unlocked fast path, as in the other accessors; the lock is taken only while the field is
    // still null.
    if (fileDao != null) {
      return fileDao;
    } else {
      synchronized(this) {
        if(fileDao == null) {
          // Like every DAO here, the created object gets this database instance and is kept for
          // all later calls.
          fileDao = new NewsDaoImpl(this);
        }
        return fileDao;
      }
    }
  }

  /**
   * Returns the single PagesDao, built once as a PageDaoImpl under the shared lock.
   */
  @Override
  public PagesDao pagesDao() {
    if (pagesDao != null) {
      return pagesDao;
    } else {
      synchronized(this) {
        if(pagesDao == null) {
          pagesDao = new PageDaoImpl(this);
        }
        return pagesDao;
      }
    }
  }

  /**
   * Same once-only lazy creation; getRequiredTypeConverters() pairs TagDao with the same created class.
   */
  @Override
  public TagDao tagDao() {
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        if(tagDao == null) {
          // Built at most once; every later call returns this same object through the unlocked
          // read above.
          tagDao = new PakDaoImpl(this);
        }
        return tagDao;
      }
    }
  }

  /**
   * Same once-only lazy creation; getRequiredTypeConverters() pairs ListingDao with the same created class.
   */
  @Override
  public ListingDao listingDao() {
    if (listingDao != null) {
      return listingDao;
    } else {
      synchronized(this) {
        if(listingDao == null) {
          listingDao = new SearchHistoryDaoImpl(this);
        }
        return listingDao;
      }
    }
  }

  /**
   * Returns the single SocialNetworksDao, built once as a SocialNetworkDao under the shared lock.
   */
  @Override
  public SocialNetworksDao socialNetworksDao() {
    if (socialNetworksDao != null) {
      return socialNetworksDao;
    } else {
      synchronized(this) {
        if(socialNetworksDao == null) {
          socialNetworksDao = new SocialNetworkDao(this);
        }
        return socialNetworksDao;
      }
    }
  }

  /**
   * Same once-only lazy creation; getRequiredTypeConverters() pairs AttachmentsDao with the same created class.
   */
  @Override
  public AttachmentsDao attachmentsDao() {
    if (attachmentsDao != null) {
      return attachmentsDao;
    } else {
      synchronized(this) {
        if(attachmentsDao == null) {
          // Constructed at most once even when several threads make their first call together,
          // because the null check is repeated inside the lock.
          attachmentsDao = new StatisticsDao(this);
        }
        return attachmentsDao;
      }
    }
  }

  /**
   * Returns the single VersionsDao, built once as a VersionDao under the shared lock.
   */
  @Override
  public VersionsDao versionsDao() {
    if (versionsDao != null) {
      return versionsDao;
    } else {
      synchronized(this) {
        if(versionsDao == null) {
          versionsDao = new VersionDao(this);
        }
        return versionsDao;
      }
    }
  }

  /**
   * Returns the single VersionsLoadingDao, built once as a VersionLoadingDaoImpl under the shared
   * lock.
   */
  @Override
  public VersionsLoadingDao versionsLoadingDao() {
    if (versionsLoadingDao != null) {
      return versionsLoadingDao;
    } else {
      synchronized(this) {
        if(versionsLoadingDao == null) {
          versionsLoadingDao = new VersionLoadingDaoImpl(this);
        }
        return versionsLoadingDao;
      }
    }
  }

  /**
   * Registers all twenty table names with Room's InvalidationTracker, which records writes to
   * those tables so that observable queries reading them are re-run after a change. A table left
   * out of this list would never notify its observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table is mapped to a shadow table, and no view depends on any of the
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "documents","versions","versionsLoading","pages","media","pageToVersion","mediaToVersion","categories","categoriesToDocuments","annotationFolders","annotations","annotationFoldersToAnnotations","annotation_places","annotation_attachments","search_history","news","statistics","paks","social_networks","mediaLibraryDownloads");
  }

  /**
   * Empties all 20 tables in one transaction; foreign keys are checked only at its end, so the
   * order of the deletes does not matter.
   */
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the builder allowed main-thread queries, since
    // twenty deletes followed by a checkpoint and a VACUUM can take a long time.
    super.assertNotMainThread();
    // Getting the writable database opens it if needed, which can run table creation or migrations
    // first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Going through the database's own beginTransaction rather than the raw handle also lets the
      // invalidation tracker sync its triggers, so observers of the cleared tables are told once
      // the transaction ends.
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // With foreign keys on, this delete cascades through the document's children (versions,
      // pages and media, then versionsLoading, pageToVersion and mediaToVersion), so the next six
      // deletes find those rows already gone.
      _db.execSQL("DELETE FROM `documents`");
      _db.execSQL("DELETE FROM `versions`");
      _db.execSQL("DELETE FROM `versionsLoading`");
      _db.execSQL("DELETE FROM `pages`");
      _db.execSQL("DELETE FROM `media`");
      _db.execSQL("DELETE FROM `pageToVersion`");
      _db.execSQL("DELETE FROM `mediaToVersion`");
      // Cascades into categoriesToDocuments through its categoryId key.
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `categoriesToDocuments`");
      _db.execSQL("DELETE FROM `annotationFolders`");
      // Cascades into annotationFoldersToAnnotations, annotation_places and
      // annotation_attachments, which all reference annotations with ON DELETE CASCADE.
      _db.execSQL("DELETE FROM `annotations`");
      _db.execSQL("DELETE FROM `annotationFoldersToAnnotations`");
      _db.execSQL("DELETE FROM `annotation_places`");
      _db.execSQL("DELETE FROM `annotation_attachments`");
      // None of the tables from here on has a foreign key, so each of these deletes affects only
      // its own table.
      _db.execSQL("DELETE FROM `search_history`");
      _db.execSQL("DELETE FROM `news`");
      _db.execSQL("DELETE FROM `statistics`");
      _db.execSQL("DELETE FROM `paks`");
      _db.execSQL("DELETE FROM `social_networks`");
      _db.execSQL("DELETE FROM `mediaLibraryDownloads`");
      // Only marks the transaction as successful; the commit happens in endTransaction. If any
      // DELETE throws, this line is skipped and every table is rolled back to its prior content.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, so the connection never stays inside the
      // transaction this method opened.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletions are copied into the main
      // database file before VACUUM; the cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller already held an outer
      // transaction and endTransaction closed only the nested level.
      if (!_db.inTransaction()) {
        // Rebuilds the file to give back the space the deleted rows held; after a failed delete it
        // still runs, on the rolled-back data, before the exception propagates.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Builds the SQLite open helper Room uses for this database. It combines a RoomOpenHelper
   * callback, which carries the schema steps below and the identity hashes it compares with the
   * stored one, with the helper factory from the builder configuration.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The version number passed here is the schema version the create and check steps describe;
    // changing the schema means changing this number, the create statements and the checks in
    // onValidateSchema together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      // Creates all tables and indices of schema version 6
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // documents is keyed by an id the caller supplies, with no AUTOINCREMENT. The NOT NULL
        // flags on each column must match the notNull arguments in onValidateSchema, or opening
        // fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `documents` (`id` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `orderliness` INTEGER NOT NULL, `hasProduct` INTEGER NOT NULL, `notificationTime` INTEGER, `title` TEXT NOT NULL, `titleShort` TEXT NOT NULL, `publisherName` TEXT NOT NULL, `description` TEXT, `authors` TEXT, `isbn` TEXT, `type` TEXT NOT NULL, `language` TEXT NOT NULL, `series` TEXT, `subtitle` TEXT, `extension` TEXT, `archive` INTEGER NOT NULL, `archiveName` TEXT, `shopUrl` TEXT, `singleCover` INTEGER NOT NULL, `coverLoadingStatus` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Each version belongs to one document. ON DELETE CASCADE means deleting a document
        // removes its versions and, through their own cascades, their versionsLoading,
        // pageToVersion and mediaToVersion rows. A version still referenced by annotation_places
        // blocks that cascade instead, because that key uses NO ACTION.
        db.execSQL("CREATE TABLE IF NOT EXISTS `versions` (`id` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `own` INTEGER NOT NULL, `hasProduct` INTEGER NOT NULL, `concurrentOnly` INTEGER NOT NULL, `title` TEXT NOT NULL, `titleShort` TEXT NOT NULL, `subtitle` TEXT, `description` TEXT, `extension` TEXT, `edition` TEXT, `editionShort` TEXT NOT NULL, `authors` TEXT, `isbn` TEXT, `shopUrl` TEXT, `trial` INTEGER NOT NULL, `toSale` INTEGER NOT NULL, `pod` INTEGER NOT NULL, `numberOfPages` INTEGER NOT NULL, `pdfSize` INTEGER, `trialPdfSize` INTEGER, `printShop` INTEGER NOT NULL, `publisherName` TEXT NOT NULL, `language` TEXT NOT NULL, `series` TEXT, `type` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `coverLoadingStatus` TEXT NOT NULL, `loadingStatus` TEXT NOT NULL, `lastPage` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // SQLite does not index a foreign-key child column by itself; without this index, every
        // document delete or lookup by documentId would scan the whole versions table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_versions_documentId` ON `versions` (`documentId`)");
        // Keyed by versionId, so each version has at most one loading row, and that row is removed
        // together with its version.
        db.execSQL("CREATE TABLE IF NOT EXISTS `versionsLoading` (`versionId` INTEGER NOT NULL, `isDataLoaded` INTEGER NOT NULL, `isIndexLoaded` INTEGER NOT NULL, `pagesLoaded` INTEGER NOT NULL, `pagesTotal` INTEGER NOT NULL, `mediaLoaded` INTEGER NOT NULL, `mediaTotal` INTEGER NOT NULL, `postSyncInProgress` INTEGER NOT NULL, `number` INTEGER NOT NULL, PRIMARY KEY(`versionId`), FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Pages, and media in the next table, each belong to one document and are removed with it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pages` (`id` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, `loadingStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pages_documentId` ON `pages` (`documentId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `media` (`id` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, `loadingStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_documentId` ON `media` (`documentId`)");
        // The three-column primary key lets one page be linked to the same version several times
        // under different number values; deleting either the page or the version removes the link.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pageToVersion` (`pageId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `number` INTEGER NOT NULL, `info` TEXT NOT NULL, PRIMARY KEY(`pageId`, `versionId`, `number`), FOREIGN KEY(`pageId`) REFERENCES `pages`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The primary-key index starts with pageId, so lookups by versionId alone need this
        // separate index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pageToVersion_versionId` ON `pageToVersion` (`versionId`)");
        // Plain link between media and versions with no extra data; a media row can be attached to
        // a given version only once, and deleting either side removes the link.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mediaToVersion` (`mediaId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, PRIMARY KEY(`mediaId`, `versionId`), FOREIGN KEY(`mediaId`) REFERENCES `media`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_mediaToVersion_versionId` ON `mediaToVersion` (`versionId`)");
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the highest
        // row is deleted; remoteId may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remoteId` INTEGER, `orderliness` INTEGER NOT NULL, `name` TEXT NOT NULL)");
        // Only categoryId has a foreign key, so deleting a category removes its links. documentId
        // points at documents without any constraint, so deleting a document leaves its links
        // here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `categoriesToDocuments` (`categoryId` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `documentId`), FOREIGN KEY(`categoryId`) REFERENCES `categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Folders, and annotations in the next table, are keyed by text UUIDs instead of integers;
        // their syncState is stored as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `annotationFolders` (`uuid` TEXT NOT NULL, `title` TEXT, `own` INTEGER NOT NULL, `shared` INTEGER NOT NULL, `sharing_name` TEXT, `version` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `annotations` (`uuid` TEXT NOT NULL, `annotationType` TEXT NOT NULL, `markColor` TEXT, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        // Links annotations to folders with cascades in both directions, so removing either side
        // drops the link. The index covers lookups by folder, which the primary key, led by
        // annotationUuid, does not.
        db.execSQL("CREATE TABLE IF NOT EXISTS `annotationFoldersToAnnotations` (`annotationUuid` TEXT NOT NULL, `annotationFolderUuid` TEXT NOT NULL, PRIMARY KEY(`annotationUuid`, `annotationFolderUuid`), FOREIGN KEY(`annotationUuid`) REFERENCES `annotations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`annotationFolderUuid`) REFERENCES `annotationFolders`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotationFoldersToAnnotations_annotationFolderUuid` ON `annotationFoldersToAnnotations` (`annotationFolderUuid`)");
        // annotation_places cascades from its annotation but uses ON DELETE NO ACTION toward
        // versions. While foreign keys are on, deleting a version that still has places fails
        // unless those places go first or the checks are deferred, as clearAllTables does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `annotation_places` (`annotationPlaceUuid` TEXT NOT NULL, `annotationUuid` TEXT NOT NULL, `versionId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `annotationPlaceSyncState` TEXT NOT NULL, `pageFromIndex` INTEGER NOT NULL, `pageToIndex` INTEGER NOT NULL, `worldStartIndex` INTEGER NOT NULL, `worldEndIndex` INTEGER NOT NULL, `annotatedText` TEXT NOT NULL, PRIMARY KEY(`annotationPlaceUuid`), FOREIGN KEY(`annotationUuid`) REFERENCES `annotations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotation_places_annotationUuid` ON `annotation_places` (`annotationUuid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotation_places_versionId` ON `annotation_places` (`versionId`)");
        // Attachments are removed together with their annotation; content may be null, while
        // contentType may not.
        db.execSQL("CREATE TABLE IF NOT EXISTS `annotation_attachments` (`uuid` TEXT NOT NULL, `annotationUuid` TEXT NOT NULL, `contentType` TEXT NOT NULL, `content` TEXT, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`annotationUuid`) REFERENCES `annotations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotation_attachments_annotationUuid` ON `annotation_attachments` (`annotationUuid`)");
        // Ids are never reused (AUTOINCREMENT); each entry holds only the query text and a
        // timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `query` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        // versionId here is nullable and has no foreign key, so a news row may name a version that
        // is not stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS `news` (`id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `versionId` INTEGER, `category` TEXT, `isNew` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Six nullable text parameters let one table hold records of different kinds, told apart
        // by the type column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `statistics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `param1` TEXT, `param2` TEXT, `param3` TEXT, `param4` TEXT, `param5` TEXT, `param6` TEXT)");
        // Keyed by the code text; password and error may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `paks` (`code` TEXT NOT NULL, `password` TEXT, `isActivated` INTEGER NOT NULL, `isValid` INTEGER NOT NULL, `isBlocked` INTEGER NOT NULL, `isReader` INTEGER NOT NULL, `error` TEXT, PRIMARY KEY(`code`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `social_networks` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `hint` TEXT, `deprecated` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // downloadId is supplied by the caller rather than assigned by SQLite.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mediaLibraryDownloads` (`downloadId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `downloadedSize` INTEGER NOT NULL, `path` TEXT NOT NULL, `loadingStatus` TEXT NOT NULL, PRIMARY KEY(`downloadId`))");
        // onValidateSchema expects both this index and the fileId index, so either can only change
        // together with its TableInfo.Index entry there.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_mediaLibraryDownloads_downloadId` ON `mediaLibraryDownloads` (`downloadId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_mediaLibraryDownloads_fileId` ON `mediaLibraryDownloads` (`fileId`)");
        // Room's bookkeeping table; it holds a single row with the schema identity hash that is
        // read on each open.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under the fixed row id 42. This is the same string passed as
        // the first hash to RoomOpenHelper; a schema change needs both updated, or Room reports
        // that the schema changed without a version change.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82efe458837d3e89ab2c72ab66a34a33')");
      }

      // Drops all tables, then notifies the registered callbacks
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Drops all 20 tables in creation order; the list must stay in step with the create
        // statements and with the names in createInvalidationTracker().
        db.execSQL("DROP TABLE IF EXISTS `documents`");
        db.execSQL("DROP TABLE IF EXISTS `versions`");
        db.execSQL("DROP TABLE IF EXISTS `versionsLoading`");
        db.execSQL("DROP TABLE IF EXISTS `pages`");
        db.execSQL("DROP TABLE IF EXISTS `media`");
        db.execSQL("DROP TABLE IF EXISTS `pageToVersion`");
        db.execSQL("DROP TABLE IF EXISTS `mediaToVersion`");
        db.execSQL("DROP TABLE IF EXISTS `categories`");
        db.execSQL("DROP TABLE IF EXISTS `categoriesToDocuments`");
        db.execSQL("DROP TABLE IF EXISTS `annotationFolders`");
        db.execSQL("DROP TABLE IF EXISTS `annotations`");
        db.execSQL("DROP TABLE IF EXISTS `annotationFoldersToAnnotations`");
        db.execSQL("DROP TABLE IF EXISTS `annotation_places`");
        db.execSQL("DROP TABLE IF EXISTS `annotation_attachments`");
        db.execSQL("DROP TABLE IF EXISTS `search_history`");
        db.execSQL("DROP TABLE IF EXISTS `news`");
        db.execSQL("DROP TABLE IF EXISTS `statistics`");
        db.execSQL("DROP TABLE IF EXISTS `paks`");
        db.execSQL("DROP TABLE IF EXISTS `social_networks`");
        db.execSQL("DROP TABLE IF EXISTS `mediaLibraryDownloads`");
        // mCallbacks holds the RoomDatabase.Callback objects given to the builder and is null when
        // none were added; each callback learns of the destructive migration only after every
        // table is gone.
        if (mCallbacks != null) {
          // The size is read once before the loop, so a callback added while the loop runs is not
          // called this time.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Called once, after createAllTables, when the file is new; it does no schema work itself
      // and only forwards to the builder callbacks in registration order.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Keeps the opened database, enables foreign keys and notifies the registered callbacks
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Stores this handle in the base-class field mDatabase before anything else, so the
        // tracker and the callbacks that run next see an open database.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection; this must happen before the user
        // callbacks run, since they may already write to tables.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Left empty: once migrations have run and onValidateSchema has passed, this schema needs no
      // further step.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Drops the triggers Room made to keep FTS tables in step with their content tables,
        // before any migration alters tables those triggers would fire on.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares every table found in the database with the expected schema
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Each table is checked the same way: build the expected columns, foreign keys and
        // indices, read the live ones with TableInfo.read, and on the first difference return an
        // invalid result, which makes Room refuse to open the database. Column arguments are the
        // name, declared type, NOT NULL flag and 1-based primary-key position (0 when not in the
        // key). The map capacity is the column count, 21 here.
        final HashMap<String, TableInfo.Column> _columnsDocuments = new HashMap<String, TableInfo.Column>(21);
        // Position 1 marks id as the sole primary-key column, matching PRIMARY KEY(`id`).
        _columnsDocuments.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDocuments.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("orderliness", new TableInfo.Column("orderliness", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("hasProduct", new TableInfo.Column("hasProduct", "INTEGER", true, 0, null, 1));
        // notificationTime is expected to be nullable (false), matching the INTEGER column
        // declared without NOT NULL.
        _columnsDocuments.put("notificationTime", new TableInfo.Column("notificationTime", "INTEGER", false, 0, null, 1));
        _columnsDocuments.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("titleShort", new TableInfo.Column("titleShort", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("publisherName", new TableInfo.Column("publisherName", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("authors", new TableInfo.Column("authors", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("isbn", new TableInfo.Column("isbn", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("series", new TableInfo.Column("series", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("archive", new TableInfo.Column("archive", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("archiveName", new TableInfo.Column("archiveName", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("shopUrl", new TableInfo.Column("shopUrl", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("singleCover", new TableInfo.Column("singleCover", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("coverLoadingStatus", new TableInfo.Column("coverLoadingStatus", "TEXT", true, 0, null, 1));
        // Empty sets: documents is expected to have no foreign keys and no indices, so adding
        // either to the create statement alone would fail this check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocuments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocuments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocuments = new TableInfo("documents", _columnsDocuments, _foreignKeysDocuments, _indicesDocuments);
        // Reads the table as it exists in the file; if the table is missing, the result has no
        // columns and the comparison below fails.
        final TableInfo _existingDocuments = TableInfo.read(db, "documents");
        // Equality covers the name, every column, the foreign keys and the indices, so a changed
        // type, nullability or key position in a single column is enough to fail.
        if (!_infoDocuments.equals(_existingDocuments)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions one after the other, so the differing column can be spotted in the log.
          return new RoomOpenHelper.ValidationResult(false, "documents(de.peltetro.lookup.data.model.local.DocumentEntity).\n"
                  + " Expected:\n" + _infoDocuments + "\n"
                  + " Found:\n" + _existingDocuments);
        }
        // versions expects 31 columns, one foreign key and one index.
        final HashMap<String, TableInfo.Column> _columnsVersions = new HashMap<String, TableInfo.Column>(31);
        _columnsVersions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsVersions.put("documentId", new TableInfo.Column("documentId", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("own", new TableInfo.Column("own", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("hasProduct", new TableInfo.Column("hasProduct", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("concurrentOnly", new TableInfo.Column("concurrentOnly", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsVersions.put("titleShort", new TableInfo.Column("titleShort", "TEXT", true, 0, null, 1));
        _columnsVersions.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, 1));
        _columnsVersions.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsVersions.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, 1));
        _columnsVersions.put("edition", new TableInfo.Column("edition", "TEXT", false, 0, null, 1));
        _columnsVersions.put("editionShort", new TableInfo.Column("editionShort", "TEXT", true, 0, null, 1));
        _columnsVersions.put("authors", new TableInfo.Column("authors", "TEXT", false, 0, null, 1));
        _columnsVersions.put("isbn", new TableInfo.Column("isbn", "TEXT", false, 0, null, 1));
        _columnsVersions.put("shopUrl", new TableInfo.Column("shopUrl", "TEXT", false, 0, null, 1));
        _columnsVersions.put("trial", new TableInfo.Column("trial", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("toSale", new TableInfo.Column("toSale", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("pod", new TableInfo.Column("pod", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("numberOfPages", new TableInfo.Column("numberOfPages", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("pdfSize", new TableInfo.Column("pdfSize", "INTEGER", false, 0, null, 1));
        _columnsVersions.put("trialPdfSize", new TableInfo.Column("trialPdfSize", "INTEGER", false, 0, null, 1));
        _columnsVersions.put("printShop", new TableInfo.Column("printShop", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("publisherName", new TableInfo.Column("publisherName", "TEXT", true, 0, null, 1));
        _columnsVersions.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
        _columnsVersions.put("series", new TableInfo.Column("series", "TEXT", false, 0, null, 1));
        _columnsVersions.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsVersions.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("coverLoadingStatus", new TableInfo.Column("coverLoadingStatus", "TEXT", true, 0, null, 1));
        _columnsVersions.put("loadingStatus", new TableInfo.Column("loadingStatus", "TEXT", true, 0, null, 1));
        _columnsVersions.put("lastPage", new TableInfo.Column("lastPage", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVersions = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the child columns and the parent columns; here documentId refers to documents.id
        // and cascades on delete.
        _foreignKeysVersions.add(new TableInfo.ForeignKey("documents", "CASCADE", "NO ACTION", Arrays.asList("documentId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesVersions = new HashSet<TableInfo.Index>(1);
        // Index arguments are the name, the unique flag, the columns and their sort orders; this
        // one is non-unique and ascending on documentId, matching index_versions_documentId.
        _indicesVersions.add(new TableInfo.Index("index_versions_documentId", false, Arrays.asList("documentId"), Arrays.asList("ASC")));
        final TableInfo _infoVersions = new TableInfo("versions", _columnsVersions, _foreignKeysVersions, _indicesVersions);
        final TableInfo _existingVersions = TableInfo.read(db, "versions");
        if (!_infoVersions.equals(_existingVersions)) {
          return new RoomOpenHelper.ValidationResult(false, "versions(de.peltetro.lookup.data.model.local.VersionEntity).\n"
                  + " Expected:\n" + _infoVersions + "\n"
                  + " Found:\n" + _existingVersions);
        }
        final HashMap<String, TableInfo.Column> _columnsVersionsLoading = new HashMap<String, TableInfo.Column>(9);
        // versionId is both the only primary-key column and the foreign key to versions.
        _columnsVersionsLoading.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 1, null, 1));
        _columnsVersionsLoading.put("isDataLoaded", new TableInfo.Column("isDataLoaded", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("isIndexLoaded", new TableInfo.Column("isIndexLoaded", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("pagesLoaded", new TableInfo.Column("pagesLoaded", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("pagesTotal", new TableInfo.Column("pagesTotal", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("mediaLoaded", new TableInfo.Column("mediaLoaded", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("mediaTotal", new TableInfo.Column("mediaTotal", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("postSyncInProgress", new TableInfo.Column("postSyncInProgress", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("number", new TableInfo.Column("number", "INTEGER", true, 0, null, 1));
        // One cascading key to versions, so a loading row cannot outlive its version.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVersionsLoading = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysVersionsLoading.add(new TableInfo.ForeignKey("versions", "CASCADE", "NO ACTION", Arrays.asList("versionId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesVersionsLoading = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVersionsLoading = new TableInfo("versionsLoading", _columnsVersionsLoading, _foreignKeysVersionsLoading, _indicesVersionsLoading);
        final TableInfo _existingVersionsLoading = TableInfo.read(db, "versionsLoading");
        if (!_infoVersionsLoading.equals(_existingVersionsLoading)) {
          return new RoomOpenHelper.ValidationResult(false, "versionsLoading(de.peltetro.lookup.data.model.local.VersionLoadingEntity).\n"
                  + " Expected:\n" + _infoVersionsLoading + "\n"
                  + " Found:\n" + _existingVersionsLoading);
        }
        final HashMap<String, TableInfo.Column> _columnsPages = new HashMap<String, TableInfo.Column>(3);
        _columnsPages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPages.put("documentId", new TableInfo.Column("documentId", "INTEGER", true, 0, null, 1));
        _columnsPages.put("loadingStatus", new TableInfo.Column("loadingStatus", "TEXT", true, 0, null, 1));
        // pages expects one cascading key to documents plus the documentId index; media below has
        // the same shape.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPages = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPages.add(new TableInfo.ForeignKey("documents", "CASCADE", "NO ACTION", Arrays.asList("documentId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPages = new HashSet<TableInfo.Index>(1);
        _indicesPages.add(new TableInfo.Index("index_pages_documentId", false, Arrays.asList("documentId"), Arrays.asList("ASC")));
        final TableInfo _infoPages = new TableInfo("pages", _columnsPages, _foreignKeysPages, _indicesPages);
        final TableInfo _existingPages = TableInfo.read(db, "pages");
        if (!_infoPages.equals(_existingPages)) {
          return new RoomOpenHelper.ValidationResult(false, "pages(de.peltetro.lookup.data.model.local.PageEntity).\n"
                  + " Expected:\n" + _infoPages + "\n"
                  + " Found:\n" + _existingPages);
        }
        final HashMap<String, TableInfo.Column> _columnsMedia = new HashMap<String, TableInfo.Column>(3);
        _columnsMedia.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMedia.put("documentId", new TableInfo.Column("documentId", "INTEGER", true, 0, null, 1));
        _columnsMedia.put("loadingStatus", new TableInfo.Column("loadingStatus", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedia = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMedia.add(new TableInfo.ForeignKey("documents", "CASCADE", "NO ACTION", Arrays.asList("documentId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMedia = new HashSet<TableInfo.Index>(1);
        _indicesMedia.add(new TableInfo.Index("index_media_documentId", false, Arrays.asList("documentId"), Arrays.asList("ASC")));
        final TableInfo _infoMedia = new TableInfo("media", _columnsMedia, _foreignKeysMedia, _indicesMedia);
        final TableInfo _existingMedia = TableInfo.read(db, "media");
        if (!_infoMedia.equals(_existingMedia)) {
          return new RoomOpenHelper.ValidationResult(false, "media(de.peltetro.lookup.data.model.local.MediaEntity).\n"
                  + " Expected:\n" + _infoMedia + "\n"
                  + " Found:\n" + _existingMedia);
        }
        final HashMap<String, TableInfo.Column> _columnsPageToVersion = new HashMap<String, TableInfo.Column>(4);
        // Positions 1, 2 and 3 on pageId, versionId and number encode the column order of the
        // composite key; swapping two of them would no longer match PRIMARY KEY(`pageId`,
        // `versionId`, `number`).
        _columnsPageToVersion.put("pageId", new TableInfo.Column("pageId", "INTEGER", true, 1, null, 1));
        _columnsPageToVersion.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 2, null, 1));
        _columnsPageToVersion.put("number", new TableInfo.Column("number", "INTEGER", true, 3, null, 1));
        _columnsPageToVersion.put("info", new TableInfo.Column("info", "TEXT", true, 0, null, 1));
        // Two cascading keys, one to pages and one to versions, so the link disappears when either
        // end is deleted.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPageToVersion = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPageToVersion.add(new TableInfo.ForeignKey("pages", "CASCADE", "NO ACTION", Arrays.asList("pageId"), Arrays.asList("id")));
        _foreignKeysPageToVersion.add(new TableInfo.ForeignKey("versions", "CASCADE", "NO ACTION", Arrays.asList("versionId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPageToVersion = new HashSet<TableInfo.Index>(1);
        _indicesPageToVersion.add(new TableInfo.Index("index_pageToVersion_versionId", false, Arrays.asList("versionId"), Arrays.asList("ASC")));
        final TableInfo _infoPageToVersion = new TableInfo("pageToVersion", _columnsPageToVersion, _foreignKeysPageToVersion, _indicesPageToVersion);
        final TableInfo _existingPageToVersion = TableInfo.read(db, "pageToVersion");
        if (!_infoPageToVersion.equals(_existingPageToVersion)) {
          return new RoomOpenHelper.ValidationResult(false, "pageToVersion(de.peltetro.lookup.data.model.local.PageToVersionEntity).\n"
                  + " Expected:\n" + _infoPageToVersion + "\n"
                  + " Found:\n" + _existingPageToVersion);
        }
        final HashMap<String, TableInfo.Column> _columnsMediaToVersion = new HashMap<String, TableInfo.Column>(2);
        _columnsMediaToVersion.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 1, null, 1));
        _columnsMediaToVersion.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaToVersion = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysMediaToVersion.add(new TableInfo.ForeignKey("media", "CASCADE", "NO ACTION", Arrays.asList("mediaId"), Arrays.asList("id")));
        _foreignKeysMediaToVersion.add(new TableInfo.ForeignKey("versions", "CASCADE", "NO ACTION", Arrays.asList("versionId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMediaToVersion = new HashSet<TableInfo.Index>(1);
        _indicesMediaToVersion.add(new TableInfo.Index("index_mediaToVersion_versionId", false, Arrays.asList("versionId"), Arrays.asList("ASC")));
        final TableInfo _infoMediaToVersion = new TableInfo("mediaToVersion", _columnsMediaToVersion, _foreignKeysMediaToVersion, _indicesMediaToVersion);
        final TableInfo _existingMediaToVersion = TableInfo.read(db, "mediaToVersion");
        if (!_infoMediaToVersion.equals(_existingMediaToVersion)) {
          return new RoomOpenHelper.ValidationResult(false, "mediaToVersion(de.peltetro.lookup.data.model.local.MediaToVersionEntity).\n"
                  + " Expected:\n" + _infoMediaToVersion + "\n"
                  + " Found:\n" + _existingMediaToVersion);
        }
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(4);
        // id is expected as NOT NULL INTEGER at key position 1; AUTOINCREMENT is not part of what
        // this comparison sees.
        _columnsCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCategories.put("remoteId", new TableInfo.Column("remoteId", "INTEGER", false, 0, null, 1));
        _columnsCategories.put("orderliness", new TableInfo.Column("orderliness", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(db, "categories");
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(de.peltetro.lookup.data.model.local.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoriesToDocuments = new HashMap<String, TableInfo.Column>(2);
        _columnsCategoriesToDocuments.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 1, null, 1));
        _columnsCategoriesToDocuments.put("documentId", new TableInfo.Column("documentId", "INTEGER", true, 2, null, 1));
        // One foreign key only, on categoryId; documentId is expected to have none.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoriesToDocuments = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCategoriesToDocuments.add(new TableInfo.ForeignKey("categories", "CASCADE", "NO ACTION", Arrays.asList("categoryId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesCategoriesToDocuments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoriesToDocuments = new TableInfo("categoriesToDocuments", _columnsCategoriesToDocuments, _foreignKeysCategoriesToDocuments, _indicesCategoriesToDocuments);
        final TableInfo _existingCategoriesToDocuments = TableInfo.read(db, "categoriesToDocuments");
        if (!_infoCategoriesToDocuments.equals(_existingCategoriesToDocuments)) {
          return new RoomOpenHelper.ValidationResult(false, "categoriesToDocuments(de.peltetro.lookup.data.model.local.CategoryToDocumentEntity).\n"
                  + " Expected:\n" + _infoCategoriesToDocuments + "\n"
                  + " Found:\n" + _existingCategoriesToDocuments);
        }
        final HashMap<String, TableInfo.Column> _columnsAnnotationFolders = new HashMap<String, TableInfo.Column>(7);
        _columnsAnnotationFolders.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsAnnotationFolders.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsAnnotationFolders.put("own", new TableInfo.Column("own", "INTEGER", true, 0, null, 1));
        _columnsAnnotationFolders.put("shared", new TableInfo.Column("shared", "INTEGER", true, 0, null, 1));
        _columnsAnnotationFolders.put("sharing_name", new TableInfo.Column("sharing_name", "TEXT", false, 0, null, 1));
        _columnsAnnotationFolders.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsAnnotationFolders.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotationFolders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnnotationFolders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnnotationFolders = new TableInfo("annotationFolders", _columnsAnnotationFolders, _foreignKeysAnnotationFolders, _indicesAnnotationFolders);
        final TableInfo _existingAnnotationFolders = TableInfo.read(db, "annotationFolders");
        if (!_infoAnnotationFolders.equals(_existingAnnotationFolders)) {
          return new RoomOpenHelper.ValidationResult(false, "annotationFolders(de.peltetro.lookup.data.model.local.annotations.AnnotationFolderEntity).\n"
                  + " Expected:\n" + _infoAnnotationFolders + "\n"
                  + " Found:\n" + _existingAnnotationFolders);
        }
        final HashMap<String, TableInfo.Column> _columnsAnnotations = new HashMap<String, TableInfo.Column>(5);
        _columnsAnnotations.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsAnnotations.put("annotationType", new TableInfo.Column("annotationType", "TEXT", true, 0, null, 1));
        _columnsAnnotations.put("markColor", new TableInfo.Column("markColor", "TEXT", false, 0, null, 1));
        _columnsAnnotations.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsAnnotations.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnnotations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnnotations = new TableInfo("annotations", _columnsAnnotations, _foreignKeysAnnotations, _indicesAnnotations);
        final TableInfo _existingAnnotations = TableInfo.read(db, "annotations");
        if (!_infoAnnotations.equals(_existingAnnotations)) {
          return new RoomOpenHelper.ValidationResult(false, "annotations(de.peltetro.lookup.data.model.local.annotations.AnnotationEntity).\n"
                  + " Expected:\n" + _infoAnnotations + "\n"
                  + " Found:\n" + _existingAnnotations);
        }
        final HashMap<String, TableInfo.Column> _columnsAnnotationFoldersToAnnotations = new HashMap<String, TableInfo.Column>(2);
        _columnsAnnotationFoldersToAnnotations.put("annotationUuid", new TableInfo.Column("annotationUuid", "TEXT", true, 1, null, 1));
        _columnsAnnotationFoldersToAnnotations.put("annotationFolderUuid", new TableInfo.Column("annotationFolderUuid", "TEXT", true, 2, null, 1));
        // Both keys cascade, one toward annotations and one toward annotationFolders.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotationFoldersToAnnotations = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysAnnotationFoldersToAnnotations.add(new TableInfo.ForeignKey("annotations", "CASCADE", "NO ACTION", Arrays.asList("annotationUuid"), Arrays.asList("uuid")));
        _foreignKeysAnnotationFoldersToAnnotations.add(new TableInfo.ForeignKey("annotationFolders", "CASCADE", "NO ACTION", Arrays.asList("annotationFolderUuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesAnnotationFoldersToAnnotations = new HashSet<TableInfo.Index>(1);
        _indicesAnnotationFoldersToAnnotations.add(new TableInfo.Index("index_annotationFoldersToAnnotations_annotationFolderUuid", false, Arrays.asList("annotationFolderUuid"), Arrays.asList("ASC")));
        final TableInfo _infoAnnotationFoldersToAnnotations = new TableInfo("annotationFoldersToAnnotations", _columnsAnnotationFoldersToAnnotations, _foreignKeysAnnotationFoldersToAnnotations, _indicesAnnotationFoldersToAnnotations);
        final TableInfo _existingAnnotationFoldersToAnnotations = TableInfo.read(db, "annotationFoldersToAnnotations");
        if (!_infoAnnotationFoldersToAnnotations.equals(_existingAnnotationFoldersToAnnotations)) {
          return new RoomOpenHelper.ValidationResult(false, "annotationFoldersToAnnotations(de.peltetro.lookup.data.model.local.annotations.AnnotationToAnnotationFolderEntity).\n"
                  + " Expected:\n" + _infoAnnotationFoldersToAnnotations + "\n"
                  + " Found:\n" + _existingAnnotationFoldersToAnnotations);
        }
        final HashMap<String, TableInfo.Column> _columnsAnnotationPlaces = new HashMap<String, TableInfo.Column>(10);
        _columnsAnnotationPlaces.put("annotationPlaceUuid", new TableInfo.Column("annotationPlaceUuid", "TEXT", true, 1, null, 1));
        _columnsAnnotationPlaces.put("annotationUuid", new TableInfo.Column("annotationUuid", "TEXT", true, 0, null, 1));
        _columnsAnnotationPlaces.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("annotationPlaceSyncState", new TableInfo.Column("annotationPlaceSyncState", "TEXT", true, 0, null, 1));
        _columnsAnnotationPlaces.put("pageFromIndex", new TableInfo.Column("pageFromIndex", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("pageToIndex", new TableInfo.Column("pageToIndex", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("worldStartIndex", new TableInfo.Column("worldStartIndex", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("worldEndIndex", new TableInfo.Column("worldEndIndex", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("annotatedText", new TableInfo.Column("annotatedText", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotationPlaces = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysAnnotationPlaces.add(new TableInfo.ForeignKey("annotations", "CASCADE", "NO ACTION", Arrays.asList("annotationUuid"), Arrays.asList("uuid")));
        // Both actions are NO ACTION, matching the create statement; changing either side alone
        // fails validation.
        _foreignKeysAnnotationPlaces.add(new TableInfo.ForeignKey("versions", "NO ACTION", "NO ACTION", Arrays.asList("versionId"), Arrays.asList("id")));
        // Two indices are expected, one on annotationUuid and one on versionId, the columns of its
        // two foreign keys.
        final HashSet<TableInfo.Index> _indicesAnnotationPlaces = new HashSet<TableInfo.Index>(2);
        _indicesAnnotationPlaces.add(new TableInfo.Index("index_annotation_places_annotationUuid", false, Arrays.asList("annotationUuid"), Arrays.asList("ASC")));
        _indicesAnnotationPlaces.add(new TableInfo.Index("index_annotation_places_versionId", false, Arrays.asList("versionId"), Arrays.asList("ASC")));
        final TableInfo _infoAnnotationPlaces = new TableInfo("annotation_places", _columnsAnnotationPlaces, _foreignKeysAnnotationPlaces, _indicesAnnotationPlaces);
        final TableInfo _existingAnnotationPlaces = TableInfo.read(db, "annotation_places");
        if (!_infoAnnotationPlaces.equals(_existingAnnotationPlaces)) {
          return new RoomOpenHelper.ValidationResult(false, "annotation_places(de.peltetro.lookup.data.model.local.annotations.AnnotationPlaceEntity).\n"
                  + " Expected:\n" + _infoAnnotationPlaces + "\n"
                  + " Found:\n" + _existingAnnotationPlaces);
        }
        final HashMap<String, TableInfo.Column> _columnsAnnotationAttachments = new HashMap<String, TableInfo.Column>(6);
        _columnsAnnotationAttachments.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsAnnotationAttachments.put("annotationUuid", new TableInfo.Column("annotationUuid", "TEXT", true, 0, null, 1));
        _columnsAnnotationAttachments.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, 1));
        _columnsAnnotationAttachments.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        _columnsAnnotationAttachments.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsAnnotationAttachments.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotationAttachments = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAnnotationAttachments.add(new TableInfo.ForeignKey("annotations", "CASCADE", "NO ACTION", Arrays.asList("annotationUuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesAnnotationAttachments = new HashSet<TableInfo.Index>(1);
        _indicesAnnotationAttachments.add(new TableInfo.Index("index_annotation_attachments_annotationUuid", false, Arrays.asList("annotationUuid"), Arrays.asList("ASC")));
        final TableInfo _infoAnnotationAttachments = new TableInfo("annotation_attachments", _columnsAnnotationAttachments, _foreignKeysAnnotationAttachments, _indicesAnnotationAttachments);
        final TableInfo _existingAnnotationAttachments = TableInfo.read(db, "annotation_attachments");
        if (!_infoAnnotationAttachments.equals(_existingAnnotationAttachments)) {
          return new RoomOpenHelper.ValidationResult(false, "annotation_attachments(de.peltetro.lookup.data.model.local.annotations.AnnotationAttachmentEntity).\n"
                  + " Expected:\n" + _infoAnnotationAttachments + "\n"
                  + " Found:\n" + _existingAnnotationAttachments);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsSearchHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSearchHistory.put("query", new TableInfo.Column("query", "TEXT", true, 0, null, 1));
        _columnsSearchHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(db, "search_history");
        if (!_infoSearchHistory.equals(_existingSearchHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "search_history(de.peltetro.lookup.data.model.local.SearchHistoryEntity).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsNews = new HashMap<String, TableInfo.Column>(7);
        _columnsNews.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNews.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsNews.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsNews.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        // versionId is expected to be nullable and unconstrained, as in the create statement.
        _columnsNews.put("versionId", new TableInfo.Column("versionId", "INTEGER", false, 0, null, 1));
        _columnsNews.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
        _columnsNews.put("isNew", new TableInfo.Column("isNew", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNews = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNews = new TableInfo("news", _columnsNews, _foreignKeysNews, _indicesNews);
        final TableInfo _existingNews = TableInfo.read(db, "news");
        if (!_infoNews.equals(_existingNews)) {
          return new RoomOpenHelper.ValidationResult(false, "news(de.peltetro.lookup.data.model.local.NewsEntity).\n"
                  + " Expected:\n" + _infoNews + "\n"
                  + " Found:\n" + _existingNews);
        }
        final HashMap<String, TableInfo.Column> _columnsStatistics = new HashMap<String, TableInfo.Column>(9);
        _columnsStatistics.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStatistics.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsStatistics.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsStatistics.put("param1", new TableInfo.Column("param1", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param2", new TableInfo.Column("param2", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param3", new TableInfo.Column("param3", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param4", new TableInfo.Column("param4", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param5", new TableInfo.Column("param5", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param6", new TableInfo.Column("param6", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatistics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatistics = new TableInfo("statistics", _columnsStatistics, _foreignKeysStatistics, _indicesStatistics);
        final TableInfo _existingStatistics = TableInfo.read(db, "statistics");
        if (!_infoStatistics.equals(_existingStatistics)) {
          return new RoomOpenHelper.ValidationResult(false, "statistics(de.peltetro.lookup.data.model.local.StatisticsRecordEntity).\n"
                  + " Expected:\n" + _infoStatistics + "\n"
                  + " Found:\n" + _existingStatistics);
        }
        // paks is expected to have no foreign keys or indices beyond its text primary key.
        final HashMap<String, TableInfo.Column> _columnsPaks = new HashMap<String, TableInfo.Column>(7);
        _columnsPaks.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
        _columnsPaks.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, 1));
        _columnsPaks.put("isActivated", new TableInfo.Column("isActivated", "INTEGER", true, 0, null, 1));
        _columnsPaks.put("isValid", new TableInfo.Column("isValid", "INTEGER", true, 0, null, 1));
        _columnsPaks.put("isBlocked", new TableInfo.Column("isBlocked", "INTEGER", true, 0, null, 1));
        _columnsPaks.put("isReader", new TableInfo.Column("isReader", "INTEGER", true, 0, null, 1));
        _columnsPaks.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaks = new TableInfo("paks", _columnsPaks, _foreignKeysPaks, _indicesPaks);
        final TableInfo _existingPaks = TableInfo.read(db, "paks");
        if (!_infoPaks.equals(_existingPaks)) {
          return new RoomOpenHelper.ValidationResult(false, "paks(de.peltetro.lookup.data.model.local.PakEntity).\n"
                  + " Expected:\n" + _infoPaks + "\n"
                  + " Found:\n" + _existingPaks);
        }
        final HashMap<String, TableInfo.Column> _columnsSocialNetworks = new HashMap<String, TableInfo.Column>(5);
        _columnsSocialNetworks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSocialNetworks.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsSocialNetworks.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsSocialNetworks.put("hint", new TableInfo.Column("hint", "TEXT", false, 0, null, 1));
        _columnsSocialNetworks.put("deprecated", new TableInfo.Column("deprecated", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSocialNetworks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSocialNetworks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSocialNetworks = new TableInfo("social_networks", _columnsSocialNetworks, _foreignKeysSocialNetworks, _indicesSocialNetworks);
        final TableInfo _existingSocialNetworks = TableInfo.read(db, "social_networks");
        if (!_infoSocialNetworks.equals(_existingSocialNetworks)) {
          return new RoomOpenHelper.ValidationResult(false, "social_networks(de.peltetro.lookup.data.model.local.SocialNetworkEntity).\n"
                  + " Expected:\n" + _infoSocialNetworks + "\n"
                  + " Found:\n" + _existingSocialNetworks);
        }
        // mediaLibraryDownloads expects two indices and no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsMediaLibraryDownloads = new HashMap<String, TableInfo.Column>(6);
        _columnsMediaLibraryDownloads.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 1, null, 1));
        _columnsMediaLibraryDownloads.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, 1));
        _columnsMediaLibraryDownloads.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, 1));
        _columnsMediaLibraryDownloads.put("downloadedSize", new TableInfo.Column("downloadedSize", "INTEGER", true, 0, null, 1));
        _columnsMediaLibraryDownloads.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
        _columnsMediaLibraryDownloads.put("loadingStatus", new TableInfo.Column("loadingStatus", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaLibraryDownloads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaLibraryDownloads = new HashSet<TableInfo.Index>(2);
        _indicesMediaLibraryDownloads.add(new TableInfo.Index("index_mediaLibraryDownloads_downloadId", false, Arrays.asList("downloadId"), Arrays.asList("ASC")));
        _indicesMediaLibraryDownloads.add(new TableInfo.Index("index_mediaLibraryDownloads_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final TableInfo _infoMediaLibraryDownloads = new TableInfo("mediaLibraryDownloads", _columnsMediaLibraryDownloads, _foreignKeysMediaLibraryDownloads, _indicesMediaLibraryDownloads);
        final TableInfo _existingMediaLibraryDownloads = TableInfo.read(db, "mediaLibraryDownloads");
        if (!_infoMediaLibraryDownloads.equals(_existingMediaLibraryDownloads)) {
          return new RoomOpenHelper.ValidationResult(false, "mediaLibraryDownloads(de.peltetro.lookup.data.model.local.MediaLibraryDownloadEntity).\n"
                  + " Expected:\n" + _infoMediaLibraryDownloads + "\n"
                  + " Found:\n" + _existingMediaLibraryDownloads);
        }
        // Reached only when all twenty tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "82efe458837d3e89ab2c72ab66a34a33", "552632a5c97a4bbbd8d5d32d1c79f447");
    // The name comes from the builder configuration; Room passes null for an in-memory database,
    // which this configuration accepts.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation backs the helper; the
    // file itself is opened later, on the first getWritableDatabase or getReadableDatabase call.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Supplies the automatic migrations Room adds to its migration path; a new
   * MediaLibraryMigration5To6 object is built on each call, and the spec map passed in is not
   * read.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new MediaLibraryMigration5To6());
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty set: no AutoMigrationSpec instance has to be given to the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each of the 13 DAO interfaces to the converter classes that its implementation reports
   * through its static getRequiredConverters(); Room checks these against the type converters
   * supplied to the builder.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each key must be the interface an accessor returns, and each value must come from the class
    // that accessor constructs, so changing an accessor needs the matching entry changed here.
    _typeConvertersMap.put(DocumentsDao.class, DocumentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VersionsDao.class, VersionDao.getRequiredConverters());
    _typeConvertersMap.put(VersionsLoadingDao.class, VersionLoadingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PagesDao.class, PageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MediaDao.class, MediaDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoriesDao.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AnnotationsDao.class, AnnotationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ListingDao.class, SearchHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FileDao.class, NewsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AttachmentsDao.class, StatisticsDao.getRequiredConverters());
    _typeConvertersMap.put(TagDao.class, PakDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SocialNetworksDao.class, SocialNetworkDao.getRequiredConverters());
    _typeConvertersMap.put(DownloadsDao.class, DownloadsDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
