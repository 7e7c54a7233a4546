package de.peltetro.lookup.data.source.local

import androidx.test.core.app.ApplicationProvider
import annotation.entity.AnnotationAttachmentEntity
import annotation.entity.AnnotationEntity
import annotation.entity.AnnotationKind
import annotation.entity.AnnotationPlaceEntity
import annotation.entity.MarkColor
import app.annotation.Box
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadState
import app.annotation.OpenAction
import app.annotation.PageInfo
import app.annotation.StatisticsRecord
import app.annotation.SyncState
import app.data.DatabaseCleaner
import app.di.DbModule
import app.entity.CategoryEntity
import app.entity.CategoryLink
import app.entity.DocumentEntity
import app.entity.DocumentKind
import app.entity.MediaEntity
import app.entity.MediaKey
import app.entity.NewsEntity
import app.entity.PageEntity
import app.entity.PageToVersionEntity
import app.entity.PakEntity
import app.entity.SearchHistoryEntity
import app.entity.SocialNetworkEntity
import app.entity.StatisticsRecordEntity
import app.entity.VersionEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Date
import org.robolectric.RobolectricTestRunner

/** Opens `lookup.db` through DbModule as the app builds it and checks what the jobs read back. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var db: AppDatabase
    private lateinit var cleaner: DatabaseCleaner

    @Before
    fun open() {
        cleaner = DatabaseCleaner { db }
        db = DbModule().provideAppDatabase(ApplicationProvider.getApplicationContext(), cleaner, scope)
        db.openHelper.writableDatabase
        // The create callback launches the prefill; let it finish before the test writes rows.
        runBlocking { scope.coroutineContext.job.children.forEach { it.join() } }
    }

    @After
    fun close() = db.close()

    @Test
    fun libraryDocumentsComeWithTheirVersionsAndCategories() = runBlocking {
        db.documentsDao().insertDocuments(arrayOf(document(1), document(2)))
        db.versionsDao().insertVersions(arrayOf(version(11, 1), version(12, 1), version(21, 2)))
        val categoryId = db.categoriesDao().insertCategoriesReturningIds(
            arrayOf(CategoryEntity(remoteId = null, orderliness = 0, name = "Mine"))
        ).single()
        db.categoriesDao().saveUserCategories(1, listOf(categoryId))

        val documents = db.documentsDao().getDocuments().first()
        assertEquals(listOf(1L, 2L), documents.map { it.document.id })
        assertEquals(setOf(11L, 12L), documents[0].versions.map { it.versionId }.toSet())
        assertEquals(listOf(CategoryLink(categoryId, 1)), documents[0].categories)
        assertEquals(listOf(1L), db.categoriesDao().getDocumentCategories(categoryId).first().map { it.document.id })
        assertEquals(listOf("Mine"), db.categoriesDao().observeCategories().first().map { it.name })
    }

    @Test
    fun downloadStateOfVersionsAndTheDownloadQueue() = runBlocking {
        db.documentsDao().insertDocuments(arrayOf(document(1)))
        db.versionsDao().insertVersions(arrayOf(version(11, 1), version(12, 1), version(13, 1)))
        db.versionsDao().updateDownloadedVersion(13, ExtendedLoadingStatus.Loaded)
        db.versionsDao().setVersionDownloadState(11, LoadState.LOADED)

        assertEquals(ExtendedLoadingStatus.Loaded, db.versionsDao().getDownloadStatus(13).first())
        assertEquals(LoadState.LOADED, db.versionsDao().getVersionDetails(11).version.coverLoadingStatus)
        // The next downloaded version skips 12, which is not loaded.
        assertEquals(13L, db.versionsDao().getNewerDownloadedVersion(11, 1).first()?.versionId)
        assertNull(db.versionsDao().getOlderDownloadedVersion(11, 1).first())

        db.versionsLoadingDao().updateLoadingInfo(12, newPagesTotal = 5)
        db.versionsLoadingDao().updateLoadingInfo(13, newPagesTotal = 10, newPagesLoaded = 4)
        db.versionsLoadingDao().updateLoadingInfo(13, newIsDataLoaded = true)
        val info = db.versionsLoadingDao().getLoadingInfo(13)!!
        assertEquals(4, info.pagesLoaded)
        assertEquals(10, info.pagesTotal)
        assertTrue(info.isDataLoaded)
        // A new entry goes to the end of the queue, behind version 12.
        assertEquals(2, info.number)
        val queue = db.versionsLoadingDao().getVersions(ExtendedLoadingStatus.Loaded)
        assertEquals(13L, queue.single().version.versionId)
    }

    @Test
    fun pagesAndMediaOfVersionsWithTheirDownloadState() = runBlocking {
        db.documentsDao().insertDocuments(arrayOf(document(1)))
        db.versionsDao().insertVersions(arrayOf(version(11, 1), version(12, 1)))
        val info = PageInfo(Box(0f, 0f, 10f, 20f), 5, "5")
        val pages = db.pagesDao()
        pages.insertPagesAndRelations(
            listOf(PageEntity(5, 1, LoadState.NONE), PageEntity(6, 1, LoadState.NONE)),
            listOf(PageToVersionEntity(5, 11, 1, info), PageToVersionEntity(6, 11, 2, info), PageToVersionEntity(5, 12, 1, info))
        )
        pages.updatePageStatus(5, LoadState.LOADED)
        pages.updatePageStatus(6, LoadState.IN_PROGRESS)
        assertEquals(1, pages.observeLoadedPagesCount(11).first())
        assertEquals(6L, pages.getPageIdByNumber(11, 2))
        pages.resetInProgress()
        assertEquals(LoadState.NONE, pages.getPageStatus(6))

        // Page 5 stays linked to version 12 after version 11 lets it go.
        pages.deleteRelation(PageToVersionEntity(5, 11, 1, info))
        assertEquals(listOf(12L), pages.getRelations(5).map { it.versionId })
        assertEquals(listOf(info), pages.getPageRelations(12).map { it.info })

        val media = db.mediaDao()
        media.insertMediaAndRelations(listOf(MediaEntity(8, 1, LoadState.NONE)), listOf(MediaKey(8, 11)))
        media.updateMediaState(8, LoadState.LOADED)
        assertEquals(listOf(MediaEntity(8, 1, LoadState.LOADED)), media.getMediaForVersion(11))
        media.deleteRelation(MediaKey(8, 11))
        assertEquals(emptyList<MediaKey>(), media.getRelations(8))
    }

    @Test
    fun annotationIsStoredWithItsPlaceFolderAndAttachments() = runBlocking {
        db.documentsDao().insertDocuments(arrayOf(document(1)))
        db.versionsDao().insertVersions(arrayOf(version(11, 1)))
        val annotations = db.annotationsDao()
        annotations.addPersonalFolder()
        val annotation = AnnotationEntity("a1", AnnotationKind.MARKED, MarkColor.GREEN, 5L, SyncState.New)
        val place = AnnotationPlaceEntity("p1", "a1", 11, 5L, SyncState.New, 2, 2, 10, 14, "some text")
        annotations.insertAnnotationWithPlace(annotation, place, "personal")
        annotations.insertAttachments(arrayOf(
            AnnotationAttachmentEntity("t1", "a1", AnnotationAttachmentEntity.ContentType.Text, "note", 6L, SyncState.New)
        ))

        val placed = annotations.getRegularAnnotationsWithAttachments(11).first().single()
        assertEquals(annotation, placed.annotation)
        assertEquals(place, placed.place)
        assertEquals(listOf("personal"), placed.folders.map { it.uuid })
        assertEquals(listOf("note"), placed.activeAttachments.map { it.content })
        assertEquals(1, annotations.getNonSyncedAnnotationsCount(SyncState.UpToDate).first())
    }

    @Test
    fun paksNewsAndSearchHistoryReadBackWhatWasWritten() = runBlocking {
        val pak = PakEntity("CODE-1", "secret", true, true, false, false, null)
        db.tagDao().insertTags(arrayOf(pak))
        assertEquals(listOf(pak), db.tagDao().getTags().first())
        assertEquals(pak, db.tagDao().getTagByName("CODE-1").first())

        val news = NewsEntity(7, 1_000L, "Title", "Text", 11, "cat", true)
        db.fileDao().insertFiles(arrayOf(news))
        assertEquals(listOf(news), db.fileDao().getFiles().first())

        // id 0 lets the database assign one.
        db.listingDao().insertListings(arrayOf(SearchHistoryEntity(query = "fire", timestamp = 3L)))
        val history = db.listingDao().getListings().first().single()
        assertEquals("fire", history.query)
        assertTrue(history.id > 0)
    }

    @Test
    fun replacingSocialNetworksKeepsTheReadersOwnProvider() = runBlocking {
        val dao = db.socialNetworksDao()
        dao.insertAll(listOf(SocialNetworkEntity(1, "oauth", "google", null, false), SocialNetworkEntity(2, "oauth", "apple", null, false)))
        dao.replaceAll(listOf(SocialNetworkEntity(3, "oauth", "microsoft", "hint", false)), 2)
        assertEquals(listOf(2L, 3L), dao.observeSocialNetworks().first().map { it.id }.sorted())
        assertEquals("microsoft", dao.observeById(3).first()?.name)
    }

    @Test
    fun statisticsQueueKeepsRecordsUntilTheyAreSent() = runBlocking {
        val dao = db.attachmentsDao()
        dao.insertAttachmentEntities(StatisticsRecordEntity.fromDomain(StatisticsRecord(type = OpenAction.OPEN_PAGE, timestamp = Date(9L), param1 = "11")))
        val stored = dao.getAllAttachmentEntities().single()
        assertEquals(OpenAction.OPEN_PAGE, stored.toDomain().type)
        assertEquals(Date(9L), stored.toDomain().time)
        dao.deleteAttachmentsByIds(longArrayOf(stored.id))
        assertEquals(emptyList<StatisticsRecordEntity>(), dao.getAllAttachmentEntities())
    }

    @Test
    fun cleanerEmptiesTheLibraryWithItsVersions() = runBlocking {
        db.documentsDao().insertDocuments(arrayOf(document(1)))
        db.versionsDao().insertVersions(arrayOf(version(11, 1)))
        cleaner.clean()
        assertEquals(emptyList<Long>(), db.documentsDao().getDocumentIds().first())
        assertEquals(emptyList<Long>(), db.versionsDao().getAllVersionIds().first())
    }

    private fun document(id: Long) = DocumentEntity(
        id = id, revision = 1, orderliness = id.toInt(), hasProduct = false, notificationTime = null,
        title = "Doc $id", titleShort = "D$id", publisherName = "P", description = null, authors = null,
        isbn = null, type = DocumentKind.BOOK, language = "de", series = null, subtitle = null,
        extension = null, archive = false, archiveName = null, shopUrl = null, singleCover = true,
        coverLoadingStatus = LoadState.NONE
    )

    private fun version(id: Long, documentId: Long) = VersionEntity(
        versionId = id, documentId = documentId, revision = 1, own = true, hasProduct = false,
        concurrentOnly = false, title = "V$id", titleShort = "V$id", subtitle = null, description = null,
        extension = null, edition = null, editionShort = "1", authors = null, isbn = null, shopUrl = null,
        trial = false, toSale = false, pod = false, numberOfPages = 10, pdfSize = null, trialPdfSize = null,
        printShop = false, publisherName = "P", language = "de", series = null, type = DocumentKind.BOOK,
        isFavorite = false, coverLoadingStatus = LoadState.NONE, loadingStatus = ExtendedLoadingStatus.None,
        lastPage = 0
    )
}
