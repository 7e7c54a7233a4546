package app.annotation.sync

import app.dao.LegacyTestContext
import com.cyvotra.mylbw.model.AnnotationContent
import com.cyvotra.mylbw.model.MimeType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Checks that the verify task fixes attachments marked as downloaded. A file whose bytes show its
 * type gets that type and moves to the matching path, and a row without a file is marked not
 * downloaded.
 */
class VerifyDownloadedContentTaskTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Sound attachments stored with the generic octet-stream type and marked downloaded, so the
     * task has to find their real type.
     */
    private fun sound(uuid: String) = AnnotationContent().apply {
        this.uuid = uuid
        annotationUuid = "a-1"
        type = AnnotationContent.ContentType.Sound
        mimeType = MimeType.OCTET_STREAM
        isDownloaded = true
    }

    @Test
    fun `a downloaded attachment gets its type and one without a file is marked not downloaded`() {
        val context = LegacyTestContext(tmp.newFolder())
        val store = context.contentStore
        store.save2(sound("c-mp3"))
        store.save2(sound("c-lost"))
        val octet = context.mediaStorage.getFile("c-mp3", MimeType.OCTET_STREAM)
        octet.parentFile.mkdirs()
        // The bytes start with the ID3 tag header, which identifies the file as MP3 audio.
        octet.writeBytes(byteArrayOf('I'.code.toByte(), 'D'.code.toByte(), '3'.code.toByte(), 4, 0))

        VerifyDownloadedContentTask(context).execute()

        val mp3 = store.findById("c-mp3")
        assertEquals(MimeType.MPEG, mp3.mimeType)
        assertTrue(mp3.isDownloaded)
        // The file now lives under its MPEG path, and the octet-stream copy is gone.
        assertTrue(context.mediaStorage.getFile("c-mp3", MimeType.MPEG).isFile)
        assertFalse(octet.exists())
        // c-lost never got a file, so it is no longer counted as downloaded.
        assertFalse(store.findById("c-lost").isDownloaded)
        context.close()
    }
}
