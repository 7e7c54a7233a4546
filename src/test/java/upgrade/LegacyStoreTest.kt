/*
 * Checks the local store by writing a reader, a document, its version and an annotation through
 * the DAOs, closing that context, and then reading everything back through a fresh
 * LegacyTestContext on the same folder, as after a restart. The second test first rewinds that
 * store. It drops content.mime_type and the index_cfi index and writes 22 into schema.patch, then
 * runs SchemaUpgrader. It then checks the column's default, the recreated index and the new patch
 * marker. Each test gets its own temporary folder, so the tests share no state.
 */
package upgrade

import app.dao.AnnotationDao
import app.dao.AnnotationPlaceDao
import app.dao.DocumentDao
import app.dao.LegacyTestContext
import app.dao.ReaderPreferences
import app.dao.VersionDao
import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider
import com.cyvotra.mylbw.api.impl.dto.SocialNet
import com.cyvotra.mylbw.model.AnnotationContent
import com.cyvotra.mylbw.model.AnnotationPlace
import com.cyvotra.mylbw.model.Document
import com.cyvotra.mylbw.model.MimeType
import com.cyvotra.mylbw.model.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class LegacyStoreTest {

    /**
     * JUnit only reads rules from a public field or getter, hence the get: target; the folder and
     * everything in it are removed after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The caller owns the returned statement and must close it, as the use block in the second
     * test does.
     */
    private fun statement(context: LegacyTestContext) = context.connectionProvider.connection.createStatement()

    /** Lays down an installation: a reader, a document with a version and an annotation. */
    private fun layDown(dir: File) {
        val context = LegacyTestContext(dir)
        ReaderPreferences(context).apply {
            login = "reader@example.org"
            setLoginProvider(ReaderLoginProvider(SocialNet.FACEBOOK))
        }
        DocumentDao(context).save2(Document().apply {
            documentId = 7
            title = "Fire service handbook"
            format = Document.DocumentFormat.PDF
        })
        VersionDao(context).save2(Version().apply {
            versionId = 70
            documentId = 7
            title = "2nd edition"
        })
        AnnotationDao(context).save2(AnnotationContent().apply {
            uuid = "c-1"
            annotationUuid = "a-1"
            note = "check the hydrant"
            type = AnnotationContent.ContentType.Text
            // MPEG rather than OCTET_STREAM, so the first test can tell the stored value apart
            // from the value the upgrade gives a content whose mime_type column was dropped.
            mimeType = MimeType.MPEG
        })
        AnnotationPlaceDao(context).save2(AnnotationPlace().apply {
            uuid = "p-1"
            annotationUuid = "a-1"
            versionId = 70
            startPage = 3
            endPage = 3
            annotatedText = "hydrant"
            // place.cfi is the column covered by the index_cfi index that the second test drops
            // and expects back.
            cfi = "/6/4"
            updateTime = java.util.Date(0)
        })
        // Closing here lets both tests open the same folder again with a new context and see only
        // what reached the files.
        context.close()
    }

    @Test
    fun `an installation laid down by the engine reads back after a restart`() {
        val dir = tmp.newFolder()
        layDown(dir)
        // The store must exist on disk under db.mv.db before anything is reopened.
        assertTrue(File(dir, "db.mv.db").isFile)

        val context = LegacyTestContext(dir)
        assertEquals("Fire service handbook", DocumentDao(context).findById(7L).title)
        // Exactly one version, 70, belongs to document 7; a duplicate or a missing row would
        // change the list.
        assertEquals(listOf(70L), VersionDao(context).findByDocument(7).map { it.versionId })
        val content = AnnotationDao(context).findById("c-1")
        assertEquals("check the hydrant", content.note)
        assertEquals(MimeType.MPEG, content.mimeType)
        assertEquals("hydrant", AnnotationPlaceDao(context).findById("p-1").annotatedText)
        val reader = ReaderPreferences(context)
        assertEquals("reader@example.org", reader.login)
        assertEquals(SocialNet.FACEBOOK, reader.loginProvider.type)
        assertNull(reader.error)
        context.close()
    }

    @Test
    fun `the schema upgrade brings an older store to the current version`() {
        val dir = tmp.newFolder()
        layDown(dir)
        // The store as it was before patch 22 added content.mime_type.
        LegacyTestContext(dir).apply {
            connectionProvider.connection.createStatement().use {
                it.execute("ALTER TABLE content DROP COLUMN mime_type")
                // Without the index the upgrade must create it again; the INFORMATION_SCHEMA query
                // below checks that it did.
                it.execute("DROP INDEX index_cfi")
            }
            close()
        }
        // The marker names the patch the store is at; after the upgrade it must read 47.
        File(dir, "schema.patch").writeText("22")

        val context = LegacyTestContext(dir)
        SchemaUpgrader(context).upgrade()

        // The dropped column comes back without the MPEG value written in layDown, so the content
        // reads as OCTET_STREAM.
        assertEquals(MimeType.OCTET_STREAM, AnnotationDao(context).findById("c-1").mimeType)
        statement(context).use { statement ->
            val rs = statement.executeQuery("SELECT count(*) FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_NAME='PLACE' AND INDEX_NAME='INDEX_CFI'")
            rs.next()
            assertEquals("place.cfi is indexed again", 1, rs.getInt(1))
        }
        assertEquals("47", File(dir, "schema.patch").readText())
        // After the upgrade, the stored response under this key is empty.
        assertEquals("", context.imageLoader.getString("UpdateDocumentListTask.response"))
        context.close()
    }
}
