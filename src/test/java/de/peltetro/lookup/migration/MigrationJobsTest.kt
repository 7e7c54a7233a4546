/*
 * Two tests of the first start after an update. The first lays down an old installation in the
 * app's external files directory through the legacy DAOs and settings, closes it, and launches the
 * app. It waits until the old database file is gone, then checks the Room database, the reader
 * account store and the app's locale, and that nothing went uncaught. The second starts the app
 * without old files and expects empty data. Both tests share `dir`, and `stop` restores the
 * uncaught-exception handler that the first test replaces.
 */
package de.peltetro.lookup.migration

import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.datastore.core.DataStore
import androidx.room.withTransaction
import app.dao.AnnotationPlaceDao
import app.dao.DocumentDao
import app.dao.LegacyTestContext
import app.dao.PakDao
import app.dao.ReaderPreferences
import app.dao.VersionDao
import app.legacy.LegacySettings
import app.settings.ReaderAccountState
import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider
import com.cyvotra.mylbw.model.Annotation
import com.cyvotra.mylbw.model.AnnotationContent
import com.cyvotra.mylbw.model.AnnotationPlace
import com.cyvotra.mylbw.model.Category
import com.cyvotra.mylbw.model.Document
import com.cyvotra.mylbw.model.MimeType
import com.cyvotra.mylbw.model.Pak
import com.cyvotra.mylbw.model.ReaderInfo
import com.cyvotra.mylbw.model.Version
import de.peltetro.lookup.StartHarness
import de.peltetro.lookup.data.source.local.AppDatabase
import de.peltetro.lookup.ui.main.library.AppDriver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Date

/** The first start after the update copies an old installation's data (issue 18). */
@RunWith(RobolectricTestRunner::class)
class MigrationJobsTest {
    /**
     * An empty compose rule launches no activity, so each test chooses how the app starts: a
     * launch after `layDown` or `app.start()`.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = AppDriver(rule)
    /**
     * The legacy context writes the old files here, and the tests check this same directory for
     * leftovers afterwards.
     */
    private val dir: File get() = app.app.getExternalFilesDir(null)!!
    /**
     * This is captured when the test object is built, before any test swaps in its own collector,
     * so `stop` can put the original back.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun stop() {
        // The original handler goes back before the app closes, so later errors don't land in a
        // finished test's list.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        app.close()
    }

    /** An old installation, laid down by the legacy engine's own DAOs and settings. */
    private fun layDown() {
        // Every DAO and store below writes into the same directory through this context. It is
        // closed at the end, before the app starts and reads the files.
        val context = LegacyTestContext(dir)
        ReaderPreferences(context).apply {
            login = "reader@example.org"
            isValidated = true
            setLoginProvider(ReaderLoginProvider.FACEBOOK)
            info = ReaderInfo().apply { displayName = "Erika Muster" }
        }
        // The token and language go in under the keys `LegacySettings` reads, so the migration
        // finds them where the old app kept them.
        context.imageLoader.putValue(LegacySettings.API_TOKEN, "legacy-token")
        context.imageLoader.putValue(LegacySettings.LOCALE, "de")
        DocumentDao(context).save2(Document().apply {
            documentId = 1; title = "Handbuch"; titleshort = "Handbuch"; language = "de"; format = Document.DocumentFormat.PDF
        })
        VersionDao(context).save2(Version().apply {
            versionId = 11; documentId = 1; title = "1. Auflage"; titleshort = "1. Aufl."; editionShort = "1."; publisherName = "Verlag"
        })
        context.annotationStore.save2(Annotation().apply {
            uuid = "a-1"; type = Annotation.AnnotationType.Mark; color = Annotation.AnnotationColor.Green; updateTime = Date(0)
        })
        context.groupRepository // lays down the personal group
        AnnotationPlaceDao(context).save2(AnnotationPlace().apply {
            uuid = "p-1"; annotationUuid = "a-1"; versionId = 11; startPage = 2; endPage = 2
            annotatedText = "Löschmittel"; updateTime = Date(0)
        })
        context.contentStore.save2(AnnotationContent().apply {
            uuid = "c-1"; annotationUuid = "a-1"; note = "Hydrant prüfen"
            type = AnnotationContent.ContentType.Text; mimeType = MimeType.OCTET_STREAM; updateTime = Date(0)
        })
        context.categoryDao.save2(Category().apply { name = "Wache 3"; order = 1 })
        PakDao(context).save2(Pak().apply { login = "PAK-123"; isActivated = true; isValid = true })
        context.connectionProvider.connection.createStatement().use {
            it.execute("INSERT INTO annotation_to_group VALUES ('a-1', 'personal')")
            // This links every category laid down so far (here only "Wache 3") to document 1,
            // which the join in the test checks.
            it.execute("INSERT INTO category_to_document SELECT id, 1 FROM categories")
        }
        File(dir, "schema.patch").writeText("47")
        File(dir, "login.patch").writeText("2")
        context.close()
    }

    /**
     * This reads the first column of each row as a string. The list is sized by the cursor's count
     * and each element advances it once, so an empty result gives an empty list.
     */
    private fun rows(db: AppDatabase, sql: String): List<String> =
        db.openHelper.readableDatabase.query(sql).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    @Test
    fun anOldInstallationIsCopiedAndItsFilesRemoved() {
        layDown()
        val uncaught = mutableListOf<Throwable>()
        // Errors thrown on other threads during the start are collected here instead of being
        // lost, and the last assertion requires none.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        app.scenario = StartHarness.launch()
        // The copy runs off the main thread; the main looper stands still till it is done, so what
        // the start handed to the main thread meanwhile comes after the copy.
        rule.waitUntil(30_000) { !File(dir, "db.mv.db").exists() }
        app.waitFor("Atemschutz kompakt")
        // The syncs of the same start go on after the copy: the server's activation codes and
        // folder links replace the copied ones, so they aren't checked here.
        val reader = runBlocking { app.bound<DataStore<ReaderAccountState>>("readerAccountStateStoreProvider").data.first() }.readerData!!
        // Comparing a pair checks login and name together and shows both in one failure message.
        assertEquals("reader@example.org" to "Erika Muster", reader.login to reader.displayedName)
        val db: AppDatabase = app.bound("appDatabaseProvider")
        // The old colour `Green` must arrive as the text "GREEN".
        assertEquals(listOf("GREEN"), rows(db, "SELECT markColor FROM annotations WHERE uuid = 'a-1'"))
        assertEquals(listOf("Löschmittel"), rows(db, "SELECT annotatedText FROM annotation_places WHERE versionId = 11"))
        assertEquals(listOf("Hydrant prüfen"), rows(db, "SELECT content FROM annotation_attachments WHERE annotationUuid = 'a-1'"))
        // `in` rather than equality, since the link table may also hold other categories of
        // document 1.
        assertTrue("Wache 3" in rows(db, "SELECT c.name FROM categories c JOIN categoriesToDocuments l ON l.categoryId = c.id WHERE l.documentId = 1"))
        // The old settings file must be gone, even though the locale stored in it is still applied
        // below.
        assertFalse(File(dir, "application.properties").exists())
        // the old app's language is applied, though its settings lose the token before
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // The writes the start queued are done and their ends delivered to the main thread.
        runBlocking { db.withTransaction {} }
        // Running the main looper delivers the callbacks the finished writes posted, so their
        // errors reach `uncaught` before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun aStartWithoutOldFilesLeavesEverythingAsItWas() {
        // Without `layDown`, the directory holds no old files, so nothing is there to copy.
        app.start()
        val db: AppDatabase = app.bound("appDatabaseProvider")
        assertEquals(emptyList<String>(), rows(db, "SELECT uuid FROM annotations"))
        assertNull(runBlocking { app.bound<DataStore<ReaderAccountState>>("readerAccountStateStoreProvider").data.first() }.readerData)
        // A start without old files must not create the old database file.
        assertFalse(File(dir, "db.mv.db").exists())
        assertFalse(File(dir, "application.properties").exists())
    }
}
