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
import dao.SocialNetworksDao;
import app.dao2.StatisticsDao;
import app.dao2.TagDao;
import app.dao2.VersionDao;
import app.dao2.VersionLoadingDaoImpl;
import app.dao2.VersionsDao;
import app.dao2.VersionsLoadingDao;

import s5.q_2;
import s5.z_2;
import u5.e_2;
import w5.g_2;
import w5.h_2;

/**
 * Database subclass that lazily creates one DAO object per interface and describes the full
 * schema: how to create it, drop it, open it and check it against an existing file.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Every DAO field is volatile so that the unsynchronized null check in its getter sees a fully
   * constructed object published by another thread; without volatile that fast path could return a
   * partially initialized instance.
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

  private volatile DownloadsDao downloadsDao;

  /**
   * Lazily creates the annotations DAO at most once per database object, using a check outside the
   * lock followed by a second check inside it.
   */
  @Override
  public AnnotationsDao annotationsDao() {
    // Fast path: once the field is set it never changes back to null, so later calls skip the lock
    // entirely.
    if (annotationsDao != null) {
      return annotationsDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock because another thread may have created the instance between
        // the first check and acquiring the lock; dropping this check would create and publish a
        // second object.
        if(annotationsDao == null) {
          annotationsDao = new AnnotationDaoImpl(this);
        }
        // Returned from inside the lock so the caller gets the instance this thread either created
        // or observed while holding the lock.
        return annotationsDao;
      }
    }
  }

  /**
   * Same once-only lazy creation as the other getters; every DAO is constructed with this database
   * object.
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
   * Same once-only lazy creation as the other getters.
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
   * Same once-only lazy creation as the other getters.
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
   * Same once-only lazy creation as the other getters.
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
   * converter map in q() pairs the same two types.
   */
  @Override
  public FileDao fileDao() {
    if (fileDao != null) {
      return fileDao;
    } else {
      synchronized(this) {
        if(fileDao == null) {
          fileDao = new NewsDaoImpl(this);
        }
        return fileDao;
      }
    }
  }

  /**
   * Same once-only lazy creation as the other getters.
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
   * Same once-only lazy creation; q() pairs TagDao with the same created class.
   */
  @Override
  public TagDao tagDao() {
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        if(tagDao == null) {
          tagDao = new PakDaoImpl(this);
        }
        return tagDao;
      }
    }
  }

  /**
   * Same once-only lazy creation; q() pairs ListingDao with the same created class.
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
   * Same once-only lazy creation as the other getters.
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
   * Same once-only lazy creation; q() pairs AttachmentsDao with the same created class.
   */
  @Override
  public AttachmentsDao attachmentsDao() {
    if (attachmentsDao != null) {
      return attachmentsDao;
    } else {
      synchronized(this) {
        if(attachmentsDao == null) {
          attachmentsDao = new StatisticsDao(this);
        }
        return attachmentsDao;
      }
    }
  }

  /**
   * Same once-only lazy creation as the other getters.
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
   * Same once-only lazy creation as the other getters.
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
   * Lists every table by name, 20 in all, with no shadow tables and no views. A table added to the
   * schema must be added here as well as to the create, drop and check steps below.
   */
  @Override
  protected q_2 g() {
    // Capacity 0 because there are no shadow-table entries to add.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new q_2(this, _shadowTablesMap, _viewTables, "documents","versions","versionsLoading","pages","media","pageToVersion","mediaToVersion","categories","categoriesToDocuments","annotationFolders","annotations","annotationFoldersToAnnotations","annotation_places","annotation_attachments","search_history","news","statistics","paks","social_networks","mediaLibraryDownloads");
  }

  /**
   * Builds the open helper: the callback below carries schema version 6, the create, drop, open
   * and check steps, and the two identity strings.
   */
  @Override
  protected h_2 h(s5.h_2 config) {
    // The version number passed here is the schema version the create and check steps describe;
    // changing the schema means changing this number, the create statements and the checks in g
    // together.
    final z_2 _openCallback = new z_2(config, new z_2.b_2(6) {
      // Creates all tables and indices of schema version 6
      @Override
      public void a(g_2 db) {
        // Tables are created parents first, so documents exists before versions, pages and media
        // reference it, and versions exists before the link tables that reference it.
        db.v("CREATE TABLE IF NOT EXISTS `documents` (`id` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `orderliness` INTEGER NOT NULL, `hasProduct` INTEGER NOT NULL, `notificationTime` INTEGER, `title` TEXT NOT NULL, `titleShort` TEXT NOT NULL, `publisherName` TEXT NOT NULL, `description` TEXT, `authors` TEXT, `isbn` TEXT, `type` TEXT NOT NULL, `language` TEXT NOT NULL, `series` TEXT, `subtitle` TEXT, `extension` TEXT, `archive` INTEGER NOT NULL, `archiveName` TEXT, `shopUrl` TEXT, `singleCover` INTEGER NOT NULL, `coverLoadingStatus` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Deleting a document cascades to its versions, and from there to versionsLoading,
        // pageToVersion and mediaToVersion rows, whose foreign keys on versions also cascade.
        db.v("CREATE TABLE IF NOT EXISTS `versions` (`id` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `own` INTEGER NOT NULL, `hasProduct` INTEGER NOT NULL, `concurrentOnly` INTEGER NOT NULL, `title` TEXT NOT NULL, `titleShort` TEXT NOT NULL, `subtitle` TEXT, `description` TEXT, `extension` TEXT, `edition` TEXT, `editionShort` TEXT NOT NULL, `authors` TEXT, `isbn` TEXT, `shopUrl` TEXT, `trial` INTEGER NOT NULL, `toSale` INTEGER NOT NULL, `pod` INTEGER NOT NULL, `numberOfPages` INTEGER NOT NULL, `pdfSize` INTEGER, `trialPdfSize` INTEGER, `printShop` INTEGER NOT NULL, `publisherName` TEXT NOT NULL, `language` TEXT NOT NULL, `series` TEXT, `type` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `coverLoadingStatus` TEXT NOT NULL, `loadingStatus` TEXT NOT NULL, `lastPage` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the foreign key column so cascades from documents and lookups by document do not
        // scan the whole versions table; the same applies to the other documentId and versionId
        // indexes.
        db.v("CREATE INDEX IF NOT EXISTS `index_versions_documentId` ON `versions` (`documentId`)");
        // versionId is both the primary key and the foreign key, so there is at most one loading
        // row per version and it is removed with the version.
        db.v("CREATE TABLE IF NOT EXISTS `versionsLoading` (`versionId` INTEGER NOT NULL, `isDataLoaded` INTEGER NOT NULL, `isIndexLoaded` INTEGER NOT NULL, `pagesLoaded` INTEGER NOT NULL, `pagesTotal` INTEGER NOT NULL, `mediaLoaded` INTEGER NOT NULL, `mediaTotal` INTEGER NOT NULL, `postSyncInProgress` INTEGER NOT NULL, `number` INTEGER NOT NULL, PRIMARY KEY(`versionId`), FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.v("CREATE TABLE IF NOT EXISTS `pages` (`id` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, `loadingStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.v("CREATE INDEX IF NOT EXISTS `index_pages_documentId` ON `pages` (`documentId`)");
        db.v("CREATE TABLE IF NOT EXISTS `media` (`id` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, `loadingStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.v("CREATE INDEX IF NOT EXISTS `index_media_documentId` ON `media` (`documentId`)");
        // The primary key spans three columns, so the same page and version pair can appear
        // several times as long as number differs.
        db.v("CREATE TABLE IF NOT EXISTS `pageToVersion` (`pageId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `number` INTEGER NOT NULL, `info` TEXT NOT NULL, PRIMARY KEY(`pageId`, `versionId`, `number`), FOREIGN KEY(`pageId`) REFERENCES `pages`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.v("CREATE INDEX IF NOT EXISTS `index_pageToVersion_versionId` ON `pageToVersion` (`versionId`)");
        db.v("CREATE TABLE IF NOT EXISTS `mediaToVersion` (`mediaId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, PRIMARY KEY(`mediaId`, `versionId`), FOREIGN KEY(`mediaId`) REFERENCES `media`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.v("CREATE INDEX IF NOT EXISTS `index_mediaToVersion_versionId` ON `mediaToVersion` (`versionId`)");
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted category, so a removed
        // category's id is never handed to a new row.
        db.v("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remoteId` INTEGER, `orderliness` INTEGER NOT NULL, `name` TEXT NOT NULL)");
        // Only categoryId has a foreign key; documentId is not tied to documents, so deleting a
        // document leaves its rows here in place.
        db.v("CREATE TABLE IF NOT EXISTS `categoriesToDocuments` (`categoryId` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `documentId`), FOREIGN KEY(`categoryId`) REFERENCES `categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.v("CREATE TABLE IF NOT EXISTS `annotationFolders` (`uuid` TEXT NOT NULL, `title` TEXT, `own` INTEGER NOT NULL, `shared` INTEGER NOT NULL, `sharing_name` TEXT, `version` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        db.v("CREATE TABLE IF NOT EXISTS `annotations` (`uuid` TEXT NOT NULL, `annotationType` TEXT NOT NULL, `markColor` TEXT, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        db.v("CREATE TABLE IF NOT EXISTS `annotationFoldersToAnnotations` (`annotationUuid` TEXT NOT NULL, `annotationFolderUuid` TEXT NOT NULL, PRIMARY KEY(`annotationUuid`, `annotationFolderUuid`), FOREIGN KEY(`annotationUuid`) REFERENCES `annotations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`annotationFolderUuid`) REFERENCES `annotationFolders`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.v("CREATE INDEX IF NOT EXISTS `index_annotationFoldersToAnnotations_annotationFolderUuid` ON `annotationFoldersToAnnotations` (`annotationFolderUuid`)");
        // Unlike the other version references, versionId here is NO ACTION on delete: with foreign
        // keys on, deleting a version that still has annotation places fails instead of cascading,
        // while deleting the annotation removes its places.
        db.v("CREATE TABLE IF NOT EXISTS `annotation_places` (`annotationPlaceUuid` TEXT NOT NULL, `annotationUuid` TEXT NOT NULL, `versionId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `annotationPlaceSyncState` TEXT NOT NULL, `pageFromIndex` INTEGER NOT NULL, `pageToIndex` INTEGER NOT NULL, `worldStartIndex` INTEGER NOT NULL, `worldEndIndex` INTEGER NOT NULL, `annotatedText` TEXT NOT NULL, PRIMARY KEY(`annotationPlaceUuid`), FOREIGN KEY(`annotationUuid`) REFERENCES `annotations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        db.v("CREATE INDEX IF NOT EXISTS `index_annotation_places_annotationUuid` ON `annotation_places` (`annotationUuid`)");
        db.v("CREATE INDEX IF NOT EXISTS `index_annotation_places_versionId` ON `annotation_places` (`versionId`)");
        db.v("CREATE TABLE IF NOT EXISTS `annotation_attachments` (`uuid` TEXT NOT NULL, `annotationUuid` TEXT NOT NULL, `contentType` TEXT NOT NULL, `content` TEXT, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`annotationUuid`) REFERENCES `annotations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.v("CREATE INDEX IF NOT EXISTS `index_annotation_attachments_annotationUuid` ON `annotation_attachments` (`annotationUuid`)");
        // AUTOINCREMENT, as for categories, so ids of deleted history entries are not reused.
        db.v("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `query` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        // versionId is nullable and has no foreign key, so news rows may name a version that is
        // not stored.
        db.v("CREATE TABLE IF NOT EXISTS `news` (`id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `versionId` INTEGER, `category` TEXT, `isNew` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.v("CREATE TABLE IF NOT EXISTS `statistics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `param1` TEXT, `param2` TEXT, `param3` TEXT, `param4` TEXT, `param5` TEXT, `param6` TEXT)");
        db.v("CREATE TABLE IF NOT EXISTS `paks` (`code` TEXT NOT NULL, `password` TEXT, `isActivated` INTEGER NOT NULL, `isValid` INTEGER NOT NULL, `isBlocked` INTEGER NOT NULL, `isReader` INTEGER NOT NULL, `error` TEXT, PRIMARY KEY(`code`))");
        db.v("CREATE TABLE IF NOT EXISTS `social_networks` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `hint` TEXT, `deprecated` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.v("CREATE TABLE IF NOT EXISTS `mediaLibraryDownloads` (`downloadId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `downloadedSize` INTEGER NOT NULL, `path` TEXT NOT NULL, `loadingStatus` TEXT NOT NULL, PRIMARY KEY(`downloadId`))");
        db.v("CREATE INDEX IF NOT EXISTS `index_mediaLibraryDownloads_downloadId` ON `mediaLibraryDownloads` (`downloadId`)");
        db.v("CREATE INDEX IF NOT EXISTS `index_mediaLibraryDownloads_fileId` ON `mediaLibraryDownloads` (`fileId`)");
        // The master table holds a single row; the same identity string is written here and passed
        // as an argument at the end of this callback, and the two must stay equal.
        db.v("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.v("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82efe458837d3e89ab2c72ab66a34a33')");
      }

      // Drops all tables, then notifies the registered callbacks
      @Override
      public void b(g_2 db) {
        // Drops all 20 tables in creation order; the list must stay in step with the create
        // statements and with the names in g().
        db.v("DROP TABLE IF EXISTS `documents`");
        db.v("DROP TABLE IF EXISTS `versions`");
        db.v("DROP TABLE IF EXISTS `versionsLoading`");
        db.v("DROP TABLE IF EXISTS `pages`");
        db.v("DROP TABLE IF EXISTS `media`");
        db.v("DROP TABLE IF EXISTS `pageToVersion`");
        db.v("DROP TABLE IF EXISTS `mediaToVersion`");
        db.v("DROP TABLE IF EXISTS `categories`");
        db.v("DROP TABLE IF EXISTS `categoriesToDocuments`");
        db.v("DROP TABLE IF EXISTS `annotationFolders`");
        db.v("DROP TABLE IF EXISTS `annotations`");
        db.v("DROP TABLE IF EXISTS `annotationFoldersToAnnotations`");
        db.v("DROP TABLE IF EXISTS `annotation_places`");
        db.v("DROP TABLE IF EXISTS `annotation_attachments`");
        db.v("DROP TABLE IF EXISTS `search_history`");
        db.v("DROP TABLE IF EXISTS `news`");
        db.v("DROP TABLE IF EXISTS `statistics`");
        db.v("DROP TABLE IF EXISTS `paks`");
        db.v("DROP TABLE IF EXISTS `social_networks`");
        db.v("DROP TABLE IF EXISTS `mediaLibraryDownloads`");
        // The callback list may be null, so it is checked before iterating; the size is read once,
        // before the loop.
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      // Notifies every registered callback after the tables are created, using the same null check
      // as the drop step.
      @Override
      public void c(g_2 db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      // Keeps the opened database, enables foreign keys and notifies the registered callbacks
      @Override
      public void d(g_2 db) {
        // Stored before anything else so the callbacks notified below can reach the open database
        // through this object.
        AppDatabase_Impl.this.a = db;
        // SQLite leaves foreign key enforcement off per connection unless enabled, so every
        // cascade and NO ACTION rule in the schema depends on this statement running on each open,
        // before any callback writes data.
        db.v("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.x(db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      // Intentionally empty; nothing runs at this point of the open sequence.
      @Override
      public void e(g_2 db) {
      }

      // Delegates this step of the open sequence to a shared helper with the database handle.
      @Override
      public void f(g_2 db) {
        u5.b_2.b(db);
      }

      // Compares every table found in the database with the expected schema
      @Override
      public z_2.c_2 g(g_2 db) {
        // Initial capacity equals the number of columns, 21 here, matching the 21 columns in the
        // documents CREATE statement; each table below sizes its map the same way.
        final HashMap<String, e_2.a_2> _columnsDocuments = new HashMap<String, e_2.a_2>(21);
        // The fourth argument follows the primary key: 1 for the single key column, 0 for all
        // others; the third is true exactly where the CREATE statement says NOT NULL.
        _columnsDocuments.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsDocuments.put("revision", new e_2.a_2("revision", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("orderliness", new e_2.a_2("orderliness", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("hasProduct", new e_2.a_2("hasProduct", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("notificationTime", new e_2.a_2("notificationTime", "INTEGER", false, 0, null, 1));
        _columnsDocuments.put("title", new e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("titleShort", new e_2.a_2("titleShort", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("publisherName", new e_2.a_2("publisherName", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("description", new e_2.a_2("description", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("authors", new e_2.a_2("authors", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("isbn", new e_2.a_2("isbn", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("type", new e_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("language", new e_2.a_2("language", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("series", new e_2.a_2("series", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("subtitle", new e_2.a_2("subtitle", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("extension", new e_2.a_2("extension", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("archive", new e_2.a_2("archive", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("archiveName", new e_2.a_2("archiveName", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("shopUrl", new e_2.a_2("shopUrl", "TEXT", false, 0, null, 1));
        _columnsDocuments.put("singleCover", new e_2.a_2("singleCover", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("coverLoadingStatus", new e_2.a_2("coverLoadingStatus", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysDocuments = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesDocuments = new HashSet<e_2.e_3>(0);
        final e_2 _infoDocuments = new e_2("documents", _columnsDocuments, _foreignKeysDocuments, _indicesDocuments);
        // Reads the actual structure of the table from the open database so it can be compared
        // with the expected description built above.
        final e_2 _existingDocuments = e_2.a(db, "documents");
        // Any difference in columns, types, nullability, key positions, foreign keys or indexes
        // fails the check; the method returns on the first mismatching table and does not inspect
        // the rest.
        if (!_infoDocuments.equals(_existingDocuments)) {
          // The message names the table and its entity class and prints both the expected and the
          // found structure to make the difference visible.
          return new z_2.c_2(false, "documents(de.peltetro.lookup.data.model.local.DocumentEntity).\n"
                  + " Expected:\n" + _infoDocuments + "\n"
                  + " Found:\n" + _existingDocuments);
        }
        final HashMap<String, e_2.a_2> _columnsVersions = new HashMap<String, e_2.a_2>(31);
        _columnsVersions.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsVersions.put("documentId", new e_2.a_2("documentId", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("revision", new e_2.a_2("revision", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("own", new e_2.a_2("own", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("hasProduct", new e_2.a_2("hasProduct", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("concurrentOnly", new e_2.a_2("concurrentOnly", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("title", new e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsVersions.put("titleShort", new e_2.a_2("titleShort", "TEXT", true, 0, null, 1));
        _columnsVersions.put("subtitle", new e_2.a_2("subtitle", "TEXT", false, 0, null, 1));
        _columnsVersions.put("description", new e_2.a_2("description", "TEXT", false, 0, null, 1));
        _columnsVersions.put("extension", new e_2.a_2("extension", "TEXT", false, 0, null, 1));
        _columnsVersions.put("edition", new e_2.a_2("edition", "TEXT", false, 0, null, 1));
        _columnsVersions.put("editionShort", new e_2.a_2("editionShort", "TEXT", true, 0, null, 1));
        _columnsVersions.put("authors", new e_2.a_2("authors", "TEXT", false, 0, null, 1));
        _columnsVersions.put("isbn", new e_2.a_2("isbn", "TEXT", false, 0, null, 1));
        _columnsVersions.put("shopUrl", new e_2.a_2("shopUrl", "TEXT", false, 0, null, 1));
        _columnsVersions.put("trial", new e_2.a_2("trial", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("toSale", new e_2.a_2("toSale", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("pod", new e_2.a_2("pod", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("numberOfPages", new e_2.a_2("numberOfPages", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("pdfSize", new e_2.a_2("pdfSize", "INTEGER", false, 0, null, 1));
        _columnsVersions.put("trialPdfSize", new e_2.a_2("trialPdfSize", "INTEGER", false, 0, null, 1));
        _columnsVersions.put("printShop", new e_2.a_2("printShop", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("publisherName", new e_2.a_2("publisherName", "TEXT", true, 0, null, 1));
        _columnsVersions.put("language", new e_2.a_2("language", "TEXT", true, 0, null, 1));
        _columnsVersions.put("series", new e_2.a_2("series", "TEXT", false, 0, null, 1));
        _columnsVersions.put("type", new e_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsVersions.put("isFavorite", new e_2.a_2("isFavorite", "INTEGER", true, 0, null, 1));
        _columnsVersions.put("coverLoadingStatus", new e_2.a_2("coverLoadingStatus", "TEXT", true, 0, null, 1));
        _columnsVersions.put("loadingStatus", new e_2.a_2("loadingStatus", "TEXT", true, 0, null, 1));
        _columnsVersions.put("lastPage", new e_2.a_2("lastPage", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVersions = new HashSet<e_2.c_2>(1);
        // Expected foreign key: on delete CASCADE, on update NO ACTION, mapping documentId to
        // documents.id, as in the CREATE statement.
        _foreignKeysVersions.add(new e_2.c_2("documents", "CASCADE", "NO ACTION", Arrays.asList("documentId"), Arrays.asList("id")));
        final HashSet<e_2.e_3> _indicesVersions = new HashSet<e_2.e_3>(1);
        // Expected non-unique ascending index on documentId, matching index_versions_documentId
        // created above.
        _indicesVersions.add(new e_2.e_3("index_versions_documentId", false, Arrays.asList("documentId"), Arrays.asList("ASC")));
        final e_2 _infoVersions = new e_2("versions", _columnsVersions, _foreignKeysVersions, _indicesVersions);
        final e_2 _existingVersions = e_2.a(db, "versions");
        if (!_infoVersions.equals(_existingVersions)) {
          return new z_2.c_2(false, "versions(de.peltetro.lookup.data.model.local.VersionEntity).\n"
                  + " Expected:\n" + _infoVersions + "\n"
                  + " Found:\n" + _existingVersions);
        }
        final HashMap<String, e_2.a_2> _columnsVersionsLoading = new HashMap<String, e_2.a_2>(9);
        _columnsVersionsLoading.put("versionId", new e_2.a_2("versionId", "INTEGER", true, 1, null, 1));
        _columnsVersionsLoading.put("isDataLoaded", new e_2.a_2("isDataLoaded", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("isIndexLoaded", new e_2.a_2("isIndexLoaded", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("pagesLoaded", new e_2.a_2("pagesLoaded", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("pagesTotal", new e_2.a_2("pagesTotal", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("mediaLoaded", new e_2.a_2("mediaLoaded", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("mediaTotal", new e_2.a_2("mediaTotal", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("postSyncInProgress", new e_2.a_2("postSyncInProgress", "INTEGER", true, 0, null, 1));
        _columnsVersionsLoading.put("number", new e_2.a_2("number", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVersionsLoading = new HashSet<e_2.c_2>(1);
        _foreignKeysVersionsLoading.add(new e_2.c_2("versions", "CASCADE", "NO ACTION", Arrays.asList("versionId"), Arrays.asList("id")));
        final HashSet<e_2.e_3> _indicesVersionsLoading = new HashSet<e_2.e_3>(0);
        final e_2 _infoVersionsLoading = new e_2("versionsLoading", _columnsVersionsLoading, _foreignKeysVersionsLoading, _indicesVersionsLoading);
        final e_2 _existingVersionsLoading = e_2.a(db, "versionsLoading");
        if (!_infoVersionsLoading.equals(_existingVersionsLoading)) {
          return new z_2.c_2(false, "versionsLoading(de.peltetro.lookup.data.model.local.VersionLoadingEntity).\n"
                  + " Expected:\n" + _infoVersionsLoading + "\n"
                  + " Found:\n" + _existingVersionsLoading);
        }
        final HashMap<String, e_2.a_2> _columnsPages = new HashMap<String, e_2.a_2>(3);
        _columnsPages.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsPages.put("documentId", new e_2.a_2("documentId", "INTEGER", true, 0, null, 1));
        _columnsPages.put("loadingStatus", new e_2.a_2("loadingStatus", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysPages = new HashSet<e_2.c_2>(1);
        _foreignKeysPages.add(new e_2.c_2("documents", "CASCADE", "NO ACTION", Arrays.asList("documentId"), Arrays.asList("id")));
        final HashSet<e_2.e_3> _indicesPages = new HashSet<e_2.e_3>(1);
        _indicesPages.add(new e_2.e_3("index_pages_documentId", false, Arrays.asList("documentId"), Arrays.asList("ASC")));
        final e_2 _infoPages = new e_2("pages", _columnsPages, _foreignKeysPages, _indicesPages);
        final e_2 _existingPages = e_2.a(db, "pages");
        if (!_infoPages.equals(_existingPages)) {
          return new z_2.c_2(false, "pages(de.peltetro.lookup.data.model.local.PageEntity).\n"
                  + " Expected:\n" + _infoPages + "\n"
                  + " Found:\n" + _existingPages);
        }
        final HashMap<String, e_2.a_2> _columnsMedia = new HashMap<String, e_2.a_2>(3);
        _columnsMedia.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsMedia.put("documentId", new e_2.a_2("documentId", "INTEGER", true, 0, null, 1));
        _columnsMedia.put("loadingStatus", new e_2.a_2("loadingStatus", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysMedia = new HashSet<e_2.c_2>(1);
        _foreignKeysMedia.add(new e_2.c_2("documents", "CASCADE", "NO ACTION", Arrays.asList("documentId"), Arrays.asList("id")));
        final HashSet<e_2.e_3> _indicesMedia = new HashSet<e_2.e_3>(1);
        _indicesMedia.add(new e_2.e_3("index_media_documentId", false, Arrays.asList("documentId"), Arrays.asList("ASC")));
        final e_2 _infoMedia = new e_2("media", _columnsMedia, _foreignKeysMedia, _indicesMedia);
        final e_2 _existingMedia = e_2.a(db, "media");
        if (!_infoMedia.equals(_existingMedia)) {
          return new z_2.c_2(false, "media(de.peltetro.lookup.data.model.local.MediaEntity).\n"
                  + " Expected:\n" + _infoMedia + "\n"
                  + " Found:\n" + _existingMedia);
        }
        final HashMap<String, e_2.a_2> _columnsPageToVersion = new HashMap<String, e_2.a_2>(4);
        // Key positions 1, 2 and 3 follow the order of the composite primary key (pageId,
        // versionId, number); info, outside the key, gets 0.
        _columnsPageToVersion.put("pageId", new e_2.a_2("pageId", "INTEGER", true, 1, null, 1));
        _columnsPageToVersion.put("versionId", new e_2.a_2("versionId", "INTEGER", true, 2, null, 1));
        _columnsPageToVersion.put("number", new e_2.a_2("number", "INTEGER", true, 3, null, 1));
        _columnsPageToVersion.put("info", new e_2.a_2("info", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysPageToVersion = new HashSet<e_2.c_2>(2);
        _foreignKeysPageToVersion.add(new e_2.c_2("pages", "CASCADE", "NO ACTION", Arrays.asList("pageId"), Arrays.asList("id")));
        _foreignKeysPageToVersion.add(new e_2.c_2("versions", "CASCADE", "NO ACTION", Arrays.asList("versionId"), Arrays.asList("id")));
        final HashSet<e_2.e_3> _indicesPageToVersion = new HashSet<e_2.e_3>(1);
        _indicesPageToVersion.add(new e_2.e_3("index_pageToVersion_versionId", false, Arrays.asList("versionId"), Arrays.asList("ASC")));
        final e_2 _infoPageToVersion = new e_2("pageToVersion", _columnsPageToVersion, _foreignKeysPageToVersion, _indicesPageToVersion);
        final e_2 _existingPageToVersion = e_2.a(db, "pageToVersion");
        if (!_infoPageToVersion.equals(_existingPageToVersion)) {
          return new z_2.c_2(false, "pageToVersion(de.peltetro.lookup.data.model.local.PageToVersionEntity).\n"
                  + " Expected:\n" + _infoPageToVersion + "\n"
                  + " Found:\n" + _existingPageToVersion);
        }
        final HashMap<String, e_2.a_2> _columnsMediaToVersion = new HashMap<String, e_2.a_2>(2);
        // Key positions 1 and 2 follow the composite primary key (mediaId, versionId).
        _columnsMediaToVersion.put("mediaId", new e_2.a_2("mediaId", "INTEGER", true, 1, null, 1));
        _columnsMediaToVersion.put("versionId", new e_2.a_2("versionId", "INTEGER", true, 2, null, 1));
        final HashSet<e_2.c_2> _foreignKeysMediaToVersion = new HashSet<e_2.c_2>(2);
        _foreignKeysMediaToVersion.add(new e_2.c_2("media", "CASCADE", "NO ACTION", Arrays.asList("mediaId"), Arrays.asList("id")));
        _foreignKeysMediaToVersion.add(new e_2.c_2("versions", "CASCADE", "NO ACTION", Arrays.asList("versionId"), Arrays.asList("id")));
        final HashSet<e_2.e_3> _indicesMediaToVersion = new HashSet<e_2.e_3>(1);
        _indicesMediaToVersion.add(new e_2.e_3("index_mediaToVersion_versionId", false, Arrays.asList("versionId"), Arrays.asList("ASC")));
        final e_2 _infoMediaToVersion = new e_2("mediaToVersion", _columnsMediaToVersion, _foreignKeysMediaToVersion, _indicesMediaToVersion);
        final e_2 _existingMediaToVersion = e_2.a(db, "mediaToVersion");
        if (!_infoMediaToVersion.equals(_existingMediaToVersion)) {
          return new z_2.c_2(false, "mediaToVersion(de.peltetro.lookup.data.model.local.MediaToVersionEntity).\n"
                  + " Expected:\n" + _infoMediaToVersion + "\n"
                  + " Found:\n" + _existingMediaToVersion);
        }
        final HashMap<String, e_2.a_2> _columnsCategories = new HashMap<String, e_2.a_2>(4);
        _columnsCategories.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsCategories.put("remoteId", new e_2.a_2("remoteId", "INTEGER", false, 0, null, 1));
        _columnsCategories.put("orderliness", new e_2.a_2("orderliness", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysCategories = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesCategories = new HashSet<e_2.e_3>(0);
        final e_2 _infoCategories = new e_2("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final e_2 _existingCategories = e_2.a(db, "categories");
        if (!_infoCategories.equals(_existingCategories)) {
          return new z_2.c_2(false, "categories(de.peltetro.lookup.data.model.local.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, e_2.a_2> _columnsCategoriesToDocuments = new HashMap<String, e_2.a_2>(2);
        // Key positions follow the composite primary key (categoryId, documentId); only one
        // foreign key is expected below because documentId has none.
        _columnsCategoriesToDocuments.put("categoryId", new e_2.a_2("categoryId", "INTEGER", true, 1, null, 1));
        _columnsCategoriesToDocuments.put("documentId", new e_2.a_2("documentId", "INTEGER", true, 2, null, 1));
        final HashSet<e_2.c_2> _foreignKeysCategoriesToDocuments = new HashSet<e_2.c_2>(1);
        _foreignKeysCategoriesToDocuments.add(new e_2.c_2("categories", "CASCADE", "NO ACTION", Arrays.asList("categoryId"), Arrays.asList("id")));
        final HashSet<e_2.e_3> _indicesCategoriesToDocuments = new HashSet<e_2.e_3>(0);
        final e_2 _infoCategoriesToDocuments = new e_2("categoriesToDocuments", _columnsCategoriesToDocuments, _foreignKeysCategoriesToDocuments, _indicesCategoriesToDocuments);
        final e_2 _existingCategoriesToDocuments = e_2.a(db, "categoriesToDocuments");
        if (!_infoCategoriesToDocuments.equals(_existingCategoriesToDocuments)) {
          return new z_2.c_2(false, "categoriesToDocuments(de.peltetro.lookup.data.model.local.CategoryToDocumentEntity).\n"
                  + " Expected:\n" + _infoCategoriesToDocuments + "\n"
                  + " Found:\n" + _existingCategoriesToDocuments);
        }
        final HashMap<String, e_2.a_2> _columnsAnnotationFolders = new HashMap<String, e_2.a_2>(7);
        _columnsAnnotationFolders.put("uuid", new e_2.a_2("uuid", "TEXT", true, 1, null, 1));
        _columnsAnnotationFolders.put("title", new e_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsAnnotationFolders.put("own", new e_2.a_2("own", "INTEGER", true, 0, null, 1));
        _columnsAnnotationFolders.put("shared", new e_2.a_2("shared", "INTEGER", true, 0, null, 1));
        _columnsAnnotationFolders.put("sharing_name", new e_2.a_2("sharing_name", "TEXT", false, 0, null, 1));
        _columnsAnnotationFolders.put("version", new e_2.a_2("version", "INTEGER", true, 0, null, 1));
        _columnsAnnotationFolders.put("syncState", new e_2.a_2("syncState", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysAnnotationFolders = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesAnnotationFolders = new HashSet<e_2.e_3>(0);
        final e_2 _infoAnnotationFolders = new e_2("annotationFolders", _columnsAnnotationFolders, _foreignKeysAnnotationFolders, _indicesAnnotationFolders);
        final e_2 _existingAnnotationFolders = e_2.a(db, "annotationFolders");
        if (!_infoAnnotationFolders.equals(_existingAnnotationFolders)) {
          return new z_2.c_2(false, "annotationFolders(de.peltetro.lookup.data.model.local.annotations.AnnotationFolderEntity).\n"
                  + " Expected:\n" + _infoAnnotationFolders + "\n"
                  + " Found:\n" + _existingAnnotationFolders);
        }
        final HashMap<String, e_2.a_2> _columnsAnnotations = new HashMap<String, e_2.a_2>(5);
        _columnsAnnotations.put("uuid", new e_2.a_2("uuid", "TEXT", true, 1, null, 1));
        _columnsAnnotations.put("annotationType", new e_2.a_2("annotationType", "TEXT", true, 0, null, 1));
        _columnsAnnotations.put("markColor", new e_2.a_2("markColor", "TEXT", false, 0, null, 1));
        _columnsAnnotations.put("updatedAt", new e_2.a_2("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsAnnotations.put("syncState", new e_2.a_2("syncState", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysAnnotations = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesAnnotations = new HashSet<e_2.e_3>(0);
        final e_2 _infoAnnotations = new e_2("annotations", _columnsAnnotations, _foreignKeysAnnotations, _indicesAnnotations);
        final e_2 _existingAnnotations = e_2.a(db, "annotations");
        if (!_infoAnnotations.equals(_existingAnnotations)) {
          return new z_2.c_2(false, "annotations(de.peltetro.lookup.data.model.local.annotations.AnnotationEntity).\n"
                  + " Expected:\n" + _infoAnnotations + "\n"
                  + " Found:\n" + _existingAnnotations);
        }
        final HashMap<String, e_2.a_2> _columnsAnnotationFoldersToAnnotations = new HashMap<String, e_2.a_2>(2);
        // Key positions follow the composite primary key (annotationUuid, annotationFolderUuid);
        // only the second column gets its own index, because the key already starts with the
        // first.
        _columnsAnnotationFoldersToAnnotations.put("annotationUuid", new e_2.a_2("annotationUuid", "TEXT", true, 1, null, 1));
        _columnsAnnotationFoldersToAnnotations.put("annotationFolderUuid", new e_2.a_2("annotationFolderUuid", "TEXT", true, 2, null, 1));
        final HashSet<e_2.c_2> _foreignKeysAnnotationFoldersToAnnotations = new HashSet<e_2.c_2>(2);
        _foreignKeysAnnotationFoldersToAnnotations.add(new e_2.c_2("annotations", "CASCADE", "NO ACTION", Arrays.asList("annotationUuid"), Arrays.asList("uuid")));
        _foreignKeysAnnotationFoldersToAnnotations.add(new e_2.c_2("annotationFolders", "CASCADE", "NO ACTION", Arrays.asList("annotationFolderUuid"), Arrays.asList("uuid")));
        final HashSet<e_2.e_3> _indicesAnnotationFoldersToAnnotations = new HashSet<e_2.e_3>(1);
        _indicesAnnotationFoldersToAnnotations.add(new e_2.e_3("index_annotationFoldersToAnnotations_annotationFolderUuid", false, Arrays.asList("annotationFolderUuid"), Arrays.asList("ASC")));
        final e_2 _infoAnnotationFoldersToAnnotations = new e_2("annotationFoldersToAnnotations", _columnsAnnotationFoldersToAnnotations, _foreignKeysAnnotationFoldersToAnnotations, _indicesAnnotationFoldersToAnnotations);
        final e_2 _existingAnnotationFoldersToAnnotations = e_2.a(db, "annotationFoldersToAnnotations");
        if (!_infoAnnotationFoldersToAnnotations.equals(_existingAnnotationFoldersToAnnotations)) {
          return new z_2.c_2(false, "annotationFoldersToAnnotations(de.peltetro.lookup.data.model.local.annotations.AnnotationToAnnotationFolderEntity).\n"
                  + " Expected:\n" + _infoAnnotationFoldersToAnnotations + "\n"
                  + " Found:\n" + _existingAnnotationFoldersToAnnotations);
        }
        final HashMap<String, e_2.a_2> _columnsAnnotationPlaces = new HashMap<String, e_2.a_2>(10);
        _columnsAnnotationPlaces.put("annotationPlaceUuid", new e_2.a_2("annotationPlaceUuid", "TEXT", true, 1, null, 1));
        _columnsAnnotationPlaces.put("annotationUuid", new e_2.a_2("annotationUuid", "TEXT", true, 0, null, 1));
        _columnsAnnotationPlaces.put("versionId", new e_2.a_2("versionId", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("updatedAt", new e_2.a_2("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("annotationPlaceSyncState", new e_2.a_2("annotationPlaceSyncState", "TEXT", true, 0, null, 1));
        _columnsAnnotationPlaces.put("pageFromIndex", new e_2.a_2("pageFromIndex", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("pageToIndex", new e_2.a_2("pageToIndex", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("worldStartIndex", new e_2.a_2("worldStartIndex", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("worldEndIndex", new e_2.a_2("worldEndIndex", "INTEGER", true, 0, null, 1));
        _columnsAnnotationPlaces.put("annotatedText", new e_2.a_2("annotatedText", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysAnnotationPlaces = new HashSet<e_2.c_2>(2);
        _foreignKeysAnnotationPlaces.add(new e_2.c_2("annotations", "CASCADE", "NO ACTION", Arrays.asList("annotationUuid"), Arrays.asList("uuid")));
        // The delete action here is NO ACTION, not CASCADE, matching the CREATE statement;
        // changing one without the other fails this check.
        _foreignKeysAnnotationPlaces.add(new e_2.c_2("versions", "NO ACTION", "NO ACTION", Arrays.asList("versionId"), Arrays.asList("id")));
        final HashSet<e_2.e_3> _indicesAnnotationPlaces = new HashSet<e_2.e_3>(2);
        _indicesAnnotationPlaces.add(new e_2.e_3("index_annotation_places_annotationUuid", false, Arrays.asList("annotationUuid"), Arrays.asList("ASC")));
        _indicesAnnotationPlaces.add(new e_2.e_3("index_annotation_places_versionId", false, Arrays.asList("versionId"), Arrays.asList("ASC")));
        final e_2 _infoAnnotationPlaces = new e_2("annotation_places", _columnsAnnotationPlaces, _foreignKeysAnnotationPlaces, _indicesAnnotationPlaces);
        final e_2 _existingAnnotationPlaces = e_2.a(db, "annotation_places");
        if (!_infoAnnotationPlaces.equals(_existingAnnotationPlaces)) {
          return new z_2.c_2(false, "annotation_places(de.peltetro.lookup.data.model.local.annotations.AnnotationPlaceEntity).\n"
                  + " Expected:\n" + _infoAnnotationPlaces + "\n"
                  + " Found:\n" + _existingAnnotationPlaces);
        }
        final HashMap<String, e_2.a_2> _columnsAnnotationAttachments = new HashMap<String, e_2.a_2>(6);
        _columnsAnnotationAttachments.put("uuid", new e_2.a_2("uuid", "TEXT", true, 1, null, 1));
        _columnsAnnotationAttachments.put("annotationUuid", new e_2.a_2("annotationUuid", "TEXT", true, 0, null, 1));
        _columnsAnnotationAttachments.put("contentType", new e_2.a_2("contentType", "TEXT", true, 0, null, 1));
        _columnsAnnotationAttachments.put("content", new e_2.a_2("content", "TEXT", false, 0, null, 1));
        _columnsAnnotationAttachments.put("updatedAt", new e_2.a_2("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsAnnotationAttachments.put("syncState", new e_2.a_2("syncState", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysAnnotationAttachments = new HashSet<e_2.c_2>(1);
        _foreignKeysAnnotationAttachments.add(new e_2.c_2("annotations", "CASCADE", "NO ACTION", Arrays.asList("annotationUuid"), Arrays.asList("uuid")));
        final HashSet<e_2.e_3> _indicesAnnotationAttachments = new HashSet<e_2.e_3>(1);
        _indicesAnnotationAttachments.add(new e_2.e_3("index_annotation_attachments_annotationUuid", false, Arrays.asList("annotationUuid"), Arrays.asList("ASC")));
        final e_2 _infoAnnotationAttachments = new e_2("annotation_attachments", _columnsAnnotationAttachments, _foreignKeysAnnotationAttachments, _indicesAnnotationAttachments);
        final e_2 _existingAnnotationAttachments = e_2.a(db, "annotation_attachments");
        if (!_infoAnnotationAttachments.equals(_existingAnnotationAttachments)) {
          return new z_2.c_2(false, "annotation_attachments(de.peltetro.lookup.data.model.local.annotations.AnnotationAttachmentEntity).\n"
                  + " Expected:\n" + _infoAnnotationAttachments + "\n"
                  + " Found:\n" + _existingAnnotationAttachments);
        }
        final HashMap<String, e_2.a_2> _columnsSearchHistory = new HashMap<String, e_2.a_2>(3);
        // The id column is checked the same way as other primary keys; AUTOINCREMENT is not part
        // of the comparison.
        _columnsSearchHistory.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsSearchHistory.put("query", new e_2.a_2("query", "TEXT", true, 0, null, 1));
        _columnsSearchHistory.put("timestamp", new e_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysSearchHistory = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesSearchHistory = new HashSet<e_2.e_3>(0);
        final e_2 _infoSearchHistory = new e_2("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final e_2 _existingSearchHistory = e_2.a(db, "search_history");
        if (!_infoSearchHistory.equals(_existingSearchHistory)) {
          return new z_2.c_2(false, "search_history(de.peltetro.lookup.data.model.local.SearchHistoryEntity).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        final HashMap<String, e_2.a_2> _columnsNews = new HashMap<String, e_2.a_2>(7);
        _columnsNews.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsNews.put("timestamp", new e_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsNews.put("title", new e_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsNews.put("description", new e_2.a_2("description", "TEXT", false, 0, null, 1));
        _columnsNews.put("versionId", new e_2.a_2("versionId", "INTEGER", false, 0, null, 1));
        _columnsNews.put("category", new e_2.a_2("category", "TEXT", false, 0, null, 1));
        _columnsNews.put("isNew", new e_2.a_2("isNew", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysNews = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesNews = new HashSet<e_2.e_3>(0);
        final e_2 _infoNews = new e_2("news", _columnsNews, _foreignKeysNews, _indicesNews);
        final e_2 _existingNews = e_2.a(db, "news");
        if (!_infoNews.equals(_existingNews)) {
          return new z_2.c_2(false, "news(de.peltetro.lookup.data.model.local.NewsEntity).\n"
                  + " Expected:\n" + _infoNews + "\n"
                  + " Found:\n" + _existingNews);
        }
        final HashMap<String, e_2.a_2> _columnsStatistics = new HashMap<String, e_2.a_2>(9);
        _columnsStatistics.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsStatistics.put("type", new e_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsStatistics.put("timestamp", new e_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsStatistics.put("param1", new e_2.a_2("param1", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param2", new e_2.a_2("param2", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param3", new e_2.a_2("param3", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param4", new e_2.a_2("param4", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param5", new e_2.a_2("param5", "TEXT", false, 0, null, 1));
        _columnsStatistics.put("param6", new e_2.a_2("param6", "TEXT", false, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysStatistics = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesStatistics = new HashSet<e_2.e_3>(0);
        final e_2 _infoStatistics = new e_2("statistics", _columnsStatistics, _foreignKeysStatistics, _indicesStatistics);
        final e_2 _existingStatistics = e_2.a(db, "statistics");
        if (!_infoStatistics.equals(_existingStatistics)) {
          return new z_2.c_2(false, "statistics(de.peltetro.lookup.data.model.local.StatisticsRecordEntity).\n"
                  + " Expected:\n" + _infoStatistics + "\n"
                  + " Found:\n" + _existingStatistics);
        }
        final HashMap<String, e_2.a_2> _columnsPaks = new HashMap<String, e_2.a_2>(7);
        _columnsPaks.put("code", new e_2.a_2("code", "TEXT", true, 1, null, 1));
        _columnsPaks.put("password", new e_2.a_2("password", "TEXT", false, 0, null, 1));
        _columnsPaks.put("isActivated", new e_2.a_2("isActivated", "INTEGER", true, 0, null, 1));
        _columnsPaks.put("isValid", new e_2.a_2("isValid", "INTEGER", true, 0, null, 1));
        _columnsPaks.put("isBlocked", new e_2.a_2("isBlocked", "INTEGER", true, 0, null, 1));
        _columnsPaks.put("isReader", new e_2.a_2("isReader", "INTEGER", true, 0, null, 1));
        _columnsPaks.put("error", new e_2.a_2("error", "TEXT", false, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysPaks = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesPaks = new HashSet<e_2.e_3>(0);
        final e_2 _infoPaks = new e_2("paks", _columnsPaks, _foreignKeysPaks, _indicesPaks);
        final e_2 _existingPaks = e_2.a(db, "paks");
        if (!_infoPaks.equals(_existingPaks)) {
          return new z_2.c_2(false, "paks(de.peltetro.lookup.data.model.local.PakEntity).\n"
                  + " Expected:\n" + _infoPaks + "\n"
                  + " Found:\n" + _existingPaks);
        }
        final HashMap<String, e_2.a_2> _columnsSocialNetworks = new HashMap<String, e_2.a_2>(5);
        _columnsSocialNetworks.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsSocialNetworks.put("type", new e_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsSocialNetworks.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsSocialNetworks.put("hint", new e_2.a_2("hint", "TEXT", false, 0, null, 1));
        _columnsSocialNetworks.put("deprecated", new e_2.a_2("deprecated", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysSocialNetworks = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesSocialNetworks = new HashSet<e_2.e_3>(0);
        final e_2 _infoSocialNetworks = new e_2("social_networks", _columnsSocialNetworks, _foreignKeysSocialNetworks, _indicesSocialNetworks);
        final e_2 _existingSocialNetworks = e_2.a(db, "social_networks");
        if (!_infoSocialNetworks.equals(_existingSocialNetworks)) {
          return new z_2.c_2(false, "social_networks(de.peltetro.lookup.data.model.local.SocialNetworkEntity).\n"
                  + " Expected:\n" + _infoSocialNetworks + "\n"
                  + " Found:\n" + _existingSocialNetworks);
        }
        final HashMap<String, e_2.a_2> _columnsMediaLibraryDownloads = new HashMap<String, e_2.a_2>(6);
        _columnsMediaLibraryDownloads.put("downloadId", new e_2.a_2("downloadId", "INTEGER", true, 1, null, 1));
        _columnsMediaLibraryDownloads.put("fileId", new e_2.a_2("fileId", "INTEGER", true, 0, null, 1));
        _columnsMediaLibraryDownloads.put("totalSize", new e_2.a_2("totalSize", "INTEGER", true, 0, null, 1));
        _columnsMediaLibraryDownloads.put("downloadedSize", new e_2.a_2("downloadedSize", "INTEGER", true, 0, null, 1));
        _columnsMediaLibraryDownloads.put("path", new e_2.a_2("path", "TEXT", true, 0, null, 1));
        _columnsMediaLibraryDownloads.put("loadingStatus", new e_2.a_2("loadingStatus", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysMediaLibraryDownloads = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesMediaLibraryDownloads = new HashSet<e_2.e_3>(2);
        // Two expected indexes, one on downloadId and one on fileId, both as created above.
        _indicesMediaLibraryDownloads.add(new e_2.e_3("index_mediaLibraryDownloads_downloadId", false, Arrays.asList("downloadId"), Arrays.asList("ASC")));
        _indicesMediaLibraryDownloads.add(new e_2.e_3("index_mediaLibraryDownloads_fileId", false, Arrays.asList("fileId"), Arrays.asList("ASC")));
        final e_2 _infoMediaLibraryDownloads = new e_2("mediaLibraryDownloads", _columnsMediaLibraryDownloads, _foreignKeysMediaLibraryDownloads, _indicesMediaLibraryDownloads);
        final e_2 _existingMediaLibraryDownloads = e_2.a(db, "mediaLibraryDownloads");
        if (!_infoMediaLibraryDownloads.equals(_existingMediaLibraryDownloads)) {
          return new z_2.c_2(false, "mediaLibraryDownloads(de.peltetro.lookup.data.model.local.MediaLibraryDownloadEntity).\n"
                  + " Expected:\n" + _infoMediaLibraryDownloads + "\n"
                  + " Found:\n" + _existingMediaLibraryDownloads);
        }
        // Reached only when all 20 tables match their expected structure.
        return new z_2.c_2(true, null);
      }
    }, "82efe458837d3e89ab2c72ab66a34a33", "552632a5c97a4bbbd8d5d32d1c79f447");
    // Builds the helper configuration from the incoming config values plus the open callback
    // defined above.
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a)
        .c(config.b)
        .b(_openCallback)
        .a();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  /**
   * Always returns the same single migration, whatever map of specs is passed in.
   */
  @Override
  public List<t5.a_2> j(
      Map<Class<Object>, Object> autoMigrationSpecs) {
    return Arrays.asList(new MediaLibraryMigration5To6());
  }

  /**
   * Returns an empty, newly created set, so no migration spec classes are declared.
   */
  @Override
  public Set<Class<Object>> p() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps every DAO interface to the converter classes its implementation reports; there are 13
   * entries, one per DAO getter above.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> q() {
    // A DAO added to this class needs an entry here as well as a getter and a field.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DocumentsDao.class, DocumentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VersionsDao.class, VersionDao.emptyClassList());
    _typeConvertersMap.put(VersionsLoadingDao.class, VersionLoadingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PagesDao.class, PageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MediaDao.class, MediaDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoriesDao.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AnnotationsDao.class, AnnotationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ListingDao.class, SearchHistoryDaoImpl.requiredConverters());
    _typeConvertersMap.put(FileDao.class, NewsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AttachmentsDao.class, StatisticsDao.getRequiredConverters());
    _typeConvertersMap.put(TagDao.class, PakDaoImpl.requiredConverters());
    _typeConvertersMap.put(SocialNetworksDao.class, SocialNetworkDao.getRequiredConverters());
    _typeConvertersMap.put(DownloadsDao.class, DownloadsDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
