package upgrade

import app.dao.AnnotationDao
import app.dao.AnnotationPlaceDao
import app.dao.DocumentDao
import app.dao.ReaderPreferences
import app.dao.VersionDao
import app.reader.AppConfig
import app.reader.AppContext
import app.reader.MediaStorage
import app.service.PropertyStore
import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider
import com.cyvotra.mylbw.api.impl.dto.SocialNet
import com.cyvotra.mylbw.model.AnnotationContent
import com.cyvotra.mylbw.model.AnnotationPlace
import com.cyvotra.mylbw.model.Document
import com.cyvotra.mylbw.model.MimeType
import com.cyvotra.mylbw.model.Version
import dbconn.H2Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class LegacyStoreTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /** The engine's own parts over one storage directory. */
    private class Context(dir: File) : AppContext {
        private val config = AppConfig().apply { storageDir = dir }
        private val storage = MediaStorage(this)
        private val provider = H2Provider(this)
        private val settings by lazy { PropertyStore(this) }
        override fun getConfig() = config
        override fun getConnectionProvider() = provider
        override fun getMediaStorage() = storage
        override fun getImageLoader() = settings
        // Places laid down here carry their text, so no page data is read.
        override fun getPageData() = null
        fun close() = provider.connection.close()
    }

    private fun statement(context: Context) = context.connectionProvider.connection.createStatement()

    /** Lays down an installation: a reader, a document with a version and an annotation. */
    private fun layDown(dir: File) {
        val context = Context(dir)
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
            mimeType = MimeType.MPEG
        })
        AnnotationPlaceDao(context).save2(AnnotationPlace().apply {
            uuid = "p-1"
            annotationUuid = "a-1"
            versionId = 70
            startPage = 3
            endPage = 3
            annotatedText = "hydrant"
            cfi = "/6/4"
            updateTime = java.util.Date(0)
        })
        context.close()
    }

    @Test
    fun `an installation laid down by the engine reads back after a restart`() {
        val dir = tmp.newFolder()
        layDown(dir)
        assertTrue(File(dir, "db.mv.db").isFile)

        val context = Context(dir)
        assertEquals("Fire service handbook", DocumentDao(context).findById(7L).title)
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
        Context(dir).apply {
            connectionProvider.connection.createStatement().use {
                it.execute("ALTER TABLE content DROP COLUMN mime_type")
                it.execute("DROP INDEX index_cfi")
            }
            close()
        }
        File(dir, "schema.patch").writeText("22")

        val context = Context(dir)
        SchemaUpgrader(context).upgrade()

        assertEquals(MimeType.OCTET_STREAM, AnnotationDao(context).findById("c-1").mimeType)
        statement(context).use { statement ->
            val rs = statement.executeQuery("SELECT count(*) FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_NAME='PLACE' AND INDEX_NAME='INDEX_CFI'")
            rs.next()
            assertEquals("place.cfi is indexed again", 1, rs.getInt(1))
        }
        assertEquals("47", File(dir, "schema.patch").readText())
        assertEquals("", context.imageLoader.getString("UpdateDocumentListTask.response"))
        context.close()
    }
}
