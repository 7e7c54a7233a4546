/*
 * Builds a version 1 lookup.db by hand with plain SQLiteDatabase and puts one linked row into each
 * of documents, versions, pages and pageToVersion. It then opens the file through DbModule, so the
 * migrations it registers bring the file to version 6. The checks read the rows back through the
 * DAOs, which shows that the data survived, and they write to and read from the columns and tables
 * that the migrations add. The database handle reaches the cleaner through a lateinit that a
 * lambda captures, because the cleaner has to exist before provideAppDatabase returns the
 * database.
 */
package app.di

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import app.annotation.Box
import app.annotation.DownloadStatus
import app.annotation.PageInfo
import app.data.DatabaseCleaner
import app.entity.MediaLibraryDownloadEntity
import app.entity.SocialNetworkEntity
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A version 1 file of `lookup.db` is brought to version 6 by the migrations DbModule registers. */
@RunWith(RobolectricTestRunner::class)
class DbModuleMigrationTest {
    @Test
    fun migratesVersion1To6AndKeepsTheRows() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // This value is stored as JSON in pageToVersion.info, and the same value must come back
        // equal after the migration.
        val info = PageInfo(Box(0f, 0f, 100f, 200f), 5)
        // getDatabasePath gives the path the app's database opens by name; its parent directory is
        // created first, because openOrCreateDatabase cannot create a file in a directory that is
        // missing.
        val file = context.getDatabasePath("lookup.db").apply { parentFile!!.mkdirs() }
        // use closes the old connection before DbModule opens the same file, and the version set
        // inside the block is stored as the file's user_version.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            VERSION_1_SCHEMA.forEach(old::execSQL)
            // The values are positional and fill all 20 columns of the version 1 documents table
            // in declared order, for example id 1, revision 1, title 'Doc', type 'BOOK', language
            // 'de' and coverLoadingStatus 'NONE'; any change to the schema's columns shifts them.
            old.execSQL("INSERT INTO documents VALUES (1, 1, 0, 0, 'Doc', 'D', 'P', NULL, NULL, NULL, 'BOOK', 'de', NULL, NULL, NULL, 0, NULL, NULL, 1, 'NONE')")
            // Names its columns so that the nullable ones can be left out. loadingStatus is bound
            // from ExtendedLoadingStatus's serializer rather than written as a literal, so the
            // stored text is whatever that serializer produces, and lastPage is 3.
            old.execSQL("INSERT INTO versions (id, documentId, revision, own, hasProduct, concurrentOnly, title, titleShort, editionShort, trial, toSale, pod, numberOfPages, printShop, publisherName, language, type, isFavorite, coverLoadingStatus, loadingStatus, lastPage) VALUES (11, 1, 1, 1, 0, 0, 'V', 'V', '1', 0, 0, 0, 10, 0, 'P', 'de', 'BOOK', 0, 'NONE', ?, 3)", arrayOf(Json.encodeToString(app.annotation.ExtendedLoadingStatus.serializer(), app.annotation.ExtendedLoadingStatus.None)))
            // Page 5 belongs to document 1, which the foreign key on documentId refers to.
            old.execSQL("INSERT INTO pages VALUES (5, 1, 'LOADED')")
            // Links page 5 to version 11 with number 1 under the old two-column key; the JSON info
            // has to survive the migration of this table.
            old.execSQL("INSERT INTO pageToVersion VALUES (5, 11, 1, ?)", arrayOf(Json.encodeToString(PageInfo.serializer(), info)))
            // Marks the file as version 1, so that opening it runs every migration from 1 up to 6.
            old.version = 1
        }

        // lateinit lets the cleaner lambda refer to db before it is assigned; if the lambda were
        // called before provideAppDatabase returned, reading db would throw
        // UninitializedPropertyAccessException.
        lateinit var db: AppDatabase
        // Opening through DbModule applies the same migrations the app registers, not a schema
        // built fresh from scratch.
        db = DbModule().provideAppDatabase(context, DatabaseCleaner { db }, CoroutineScope(Dispatchers.IO))
        // finally closes the database even when an assertion fails.
        try {
            // first takes the first emission of the flow, and single throws unless the migration
            // kept exactly one document.
            val document = db.documentsDao().getDocuments().first().single()
            // notificationTime is a column added by a migration, and the existing row gets null
            // there.
            assertNull(document.document.notificationTime)
            // The relation still links the document to the one version inserted, with id 11.
            assertEquals(listOf(11L), document.versions.map { it.versionId })
            // The PageInfo decoded from pageToVersion for version 11 must equal the one encoded
            // before the migration.
            assertEquals(listOf(info), db.pagesDao().getPageRelations(11).map { it.info })
            // Tables added by the migrations (2: social_networks, 5: deprecated, 6: downloads).
            db.socialNetworksDao().replaceAll(listOf(SocialNetworkEntity(3, "oauth", "google", null, true)), null)
            // The only true passed to the entity comes back as deprecated, which shows that the
            // deprecated column exists and is mapped.
            assertEquals(listOf(true), db.socialNetworksDao().observeSocialNetworks().first().map { it.deprecated })
            // Inserts one download row with status IN_PROGRESS into the table added for downloads.
            db.downloadsDao().insertDownloads(arrayOf(MediaLibraryDownloadEntity(9, 4, 100, 0, "", DownloadStatus.IN_PROGRESS)))
            // The count filtered by IN_PROGRESS must be exactly the one row just inserted.
            assertEquals(1, db.downloadsDao().getActiveDownloadsCount(DownloadStatus.IN_PROGRESS).first())
        } finally {
            // Closing releases the file at the database path.
            db.close()
        }
    }

    /**
     * Each string is one statement that the test runs in list order. pageToVersion is created
     * without IF NOT EXISTS and without foreign keys, with a primary key of pageId and versionId,
     * which is the layout the migrations start from.
     */
    private companion object {
        /** The schema of version 6 less the later changes: no social_networks, no documents.notificationTime, the old pageToVersion key, no mediaLibraryDownloads. */
        val VERSION_1_SCHEMA = listOf(
        """CREATE TABLE IF NOT EXISTS `documents` (`id` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `orderliness` INTEGER NOT NULL, `hasProduct` INTEGER NOT NULL, `title` TEXT NOT NULL, `titleShort` TEXT NOT NULL, `publisherName` TEXT NOT NULL, `description` TEXT, `authors` TEXT, `isbn` TEXT, `type` TEXT NOT NULL, `language` TEXT NOT NULL, `series` TEXT, `subtitle` TEXT, `extension` TEXT, `archive` INTEGER NOT NULL, `archiveName` TEXT, `shopUrl` TEXT, `singleCover` INTEGER NOT NULL, `coverLoadingStatus` TEXT NOT NULL, PRIMARY KEY(`id`))""",
        """CREATE TABLE IF NOT EXISTS `versions` (`id` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `own` INTEGER NOT NULL, `hasProduct` INTEGER NOT NULL, `concurrentOnly` INTEGER NOT NULL, `title` TEXT NOT NULL, `titleShort` TEXT NOT NULL, `subtitle` TEXT, `description` TEXT, `extension` TEXT, `edition` TEXT, `editionShort` TEXT NOT NULL, `authors` TEXT, `isbn` TEXT, `shopUrl` TEXT, `trial` INTEGER NOT NULL, `toSale` INTEGER NOT NULL, `pod` INTEGER NOT NULL, `numberOfPages` INTEGER NOT NULL, `pdfSize` INTEGER, `trialPdfSize` INTEGER, `printShop` INTEGER NOT NULL, `publisherName` TEXT NOT NULL, `language` TEXT NOT NULL, `series` TEXT, `type` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `coverLoadingStatus` TEXT NOT NULL, `loadingStatus` TEXT NOT NULL, `lastPage` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""",
        """CREATE INDEX IF NOT EXISTS `index_versions_documentId` ON `versions` (`documentId`)""",
        """CREATE TABLE IF NOT EXISTS `versionsLoading` (`versionId` INTEGER NOT NULL, `isDataLoaded` INTEGER NOT NULL, `isIndexLoaded` INTEGER NOT NULL, `pagesLoaded` INTEGER NOT NULL, `pagesTotal` INTEGER NOT NULL, `mediaLoaded` INTEGER NOT NULL, `mediaTotal` INTEGER NOT NULL, `postSyncInProgress` INTEGER NOT NULL, `number` INTEGER NOT NULL, PRIMARY KEY(`versionId`), FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""",
        """CREATE TABLE IF NOT EXISTS `pages` (`id` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, `loadingStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""",
        """CREATE INDEX IF NOT EXISTS `index_pages_documentId` ON `pages` (`documentId`)""",
        """CREATE TABLE IF NOT EXISTS `media` (`id` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, `loadingStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""",
        """CREATE INDEX IF NOT EXISTS `index_media_documentId` ON `media` (`documentId`)""",
        """CREATE TABLE `pageToVersion` (`pageId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `number` INTEGER NOT NULL, `info` TEXT NOT NULL, PRIMARY KEY(`pageId`, `versionId`))""",
        """CREATE TABLE IF NOT EXISTS `mediaToVersion` (`mediaId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, PRIMARY KEY(`mediaId`, `versionId`), FOREIGN KEY(`mediaId`) REFERENCES `media`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""",
        """CREATE INDEX IF NOT EXISTS `index_mediaToVersion_versionId` ON `mediaToVersion` (`versionId`)""",
        """CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remoteId` INTEGER, `orderliness` INTEGER NOT NULL, `name` TEXT NOT NULL)""",
        """CREATE TABLE IF NOT EXISTS `categoriesToDocuments` (`categoryId` INTEGER NOT NULL, `documentId` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `documentId`), FOREIGN KEY(`categoryId`) REFERENCES `categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""",
        """CREATE TABLE IF NOT EXISTS `annotationFolders` (`uuid` TEXT NOT NULL, `title` TEXT, `own` INTEGER NOT NULL, `shared` INTEGER NOT NULL, `sharing_name` TEXT, `version` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`uuid`))""",
        """CREATE TABLE IF NOT EXISTS `annotations` (`uuid` TEXT NOT NULL, `annotationType` TEXT NOT NULL, `markColor` TEXT, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`uuid`))""",
        """CREATE TABLE IF NOT EXISTS `annotationFoldersToAnnotations` (`annotationUuid` TEXT NOT NULL, `annotationFolderUuid` TEXT NOT NULL, PRIMARY KEY(`annotationUuid`, `annotationFolderUuid`), FOREIGN KEY(`annotationUuid`) REFERENCES `annotations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`annotationFolderUuid`) REFERENCES `annotationFolders`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )""",
        """CREATE INDEX IF NOT EXISTS `index_annotationFoldersToAnnotations_annotationFolderUuid` ON `annotationFoldersToAnnotations` (`annotationFolderUuid`)""",
        """CREATE TABLE IF NOT EXISTS `annotation_places` (`annotationPlaceUuid` TEXT NOT NULL, `annotationUuid` TEXT NOT NULL, `versionId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `annotationPlaceSyncState` TEXT NOT NULL, `pageFromIndex` INTEGER NOT NULL, `pageToIndex` INTEGER NOT NULL, `worldStartIndex` INTEGER NOT NULL, `worldEndIndex` INTEGER NOT NULL, `annotatedText` TEXT NOT NULL, PRIMARY KEY(`annotationPlaceUuid`), FOREIGN KEY(`annotationUuid`) REFERENCES `annotations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`versionId`) REFERENCES `versions`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )""",
        """CREATE INDEX IF NOT EXISTS `index_annotation_places_annotationUuid` ON `annotation_places` (`annotationUuid`)""",
        """CREATE INDEX IF NOT EXISTS `index_annotation_places_versionId` ON `annotation_places` (`versionId`)""",
        """CREATE TABLE IF NOT EXISTS `annotation_attachments` (`uuid` TEXT NOT NULL, `annotationUuid` TEXT NOT NULL, `contentType` TEXT NOT NULL, `content` TEXT, `updatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`annotationUuid`) REFERENCES `annotations`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )""",
        """CREATE INDEX IF NOT EXISTS `index_annotation_attachments_annotationUuid` ON `annotation_attachments` (`annotationUuid`)""",
        """CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `query` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)""",
        """CREATE TABLE IF NOT EXISTS `news` (`id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `versionId` INTEGER, `category` TEXT, `isNew` INTEGER NOT NULL, PRIMARY KEY(`id`))""",
        """CREATE TABLE IF NOT EXISTS `statistics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `param1` TEXT, `param2` TEXT, `param3` TEXT, `param4` TEXT, `param5` TEXT, `param6` TEXT)""",
        """CREATE TABLE IF NOT EXISTS `paks` (`code` TEXT NOT NULL, `password` TEXT, `isActivated` INTEGER NOT NULL, `isValid` INTEGER NOT NULL, `isBlocked` INTEGER NOT NULL, `isReader` INTEGER NOT NULL, `error` TEXT, PRIMARY KEY(`code`))""",
        )
    }
}
