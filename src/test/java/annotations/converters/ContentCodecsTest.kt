/*
 * Checks the stream codecs against archives built here. The helpers gzip bytes, pack a page's PDF
 * and word list into a tar and key it with StreamDecryptor using the token and page id. readPage
 * reverses this with DecodeUtils.readTarArchive and collects every entry by name. The tests cover
 * the round trip of version data, decoding from an offset, reading a page archive, and failure
 * under the wrong page id.
 */
package annotations.converters

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipException
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ContentCodecsTest {
    private val token = "registration-token"

    /**
     * use closes the gzip stream before toByteArray, so the gzip trailer is written.
     */
    private fun gzip(bytes: ByteArray): ByteArray = ByteArrayOutputStream().also { out ->
        GZIPOutputStream(out).use { it.write(bytes) }
    }.toByteArray()

    private fun pageArchive(pageId: Long, pdf: ByteArray, words: String): ByteArray {
        val tar = ByteArrayOutputStream()
        TarArchiveOutputStream(tar).use { out ->
            for ((name, bytes) in listOf("$pageId.pdf" to pdf, "$pageId-words.json" to words.toByteArray())) {
                // A tar entry needs its size before data is written, so it is set from the byte
                // count.
                out.putArchiveEntry(TarArchiveEntry(name).apply { size = bytes.size.toLong() })
                out.write(bytes)
                out.closeArchiveEntry()
            }
        }
        // Keyed with version 1, the token and the page id, so only the same page id reads it back.
        return StreamDecryptor.decrypt(ByteArrayInputStream(gzip(tar.toByteArray())), 1, token, pageId).readBytes()
    }

    private fun readPage(file: ByteArray, pageId: Long): Map<String, ByteArray> {
        val entries = mutableMapOf<String, ByteArray>()
        // The archive reader is a suspend function, so it is called inside runBlocking.
        runBlocking {
            DecodeUtils.readTarArchive(ByteArrayInputStream(file), token, pageId) { tar ->
                var entry = tar.nextEntry
                while (entry != null) {
                    // readBytes reads just the current entry's data, up to the next entry.
                    entries[entry.name] = tar.readBytes()
                    entry = tar.nextEntry
                }
            }
        }
        return entries
    }

    @Test
    fun versionDataKeyedWithTheDefaultKeyDecodesToItsJson() {
        val json = """{"pagesInfo":[{"id":7}],"authorExists":true}"""
        val file = StreamWrapper.wrap(ByteArrayInputStream(gzip(json.toByteArray())), 1, text, 0L).readBytes()
        var decoded: String? = null
        // No key is passed on decoding, which shows version data is read with the default key.
        runBlocking { DecodeUtils.decodeStreamAsStringWithAction(ByteArrayInputStream(file)) { decoded = it } }
        assertEquals(json, decoded)
    }

    @Test
    fun wrapperStartsAtTheGivenOffsetOfTheKeyedStream() {
        val plain = ByteArray(100) { it.toByte() }
        // Keys the whole 100-byte stream from offset 0.
        val keyed = StreamWrapper.wrap(ByteArrayInputStream(plain), 1, "device-id", 0L).readBytes()
        // The slice starts at byte 37 and holds 63 bytes; mode 2 at offset 37 gives back plain
        // bytes 37 to 99, so decoding can resume mid-stream.
        val tail = StreamWrapper.wrap(ByteArrayInputStream(keyed, 37, 63), 2, "device-id", 37L).readBytes()
        assertArrayEquals(plain.copyOfRange(37, 100), tail)
    }

    @Test
    fun pageArchiveGivesBackItsPdfAndWords() {
        val pdf = "%PDF-1.4 page 12".toByteArray()
        val words = """{"words":[{"w":"Seite","b":[]}]}"""
        val entries = readPage(pageArchive(12L, pdf, words), 12L)
        // Exactly the two entries packed in, named from page id 12.
        assertEquals(setOf("12.pdf", "12-words.json"), entries.keys)
        assertArrayEquals(pdf, entries["12.pdf"])
        assertEquals(words, String(entries.getValue("12-words.json")))
    }

    @Test
    fun pageArchiveDoesNotOpenUnderAnotherPageId() {
        val file = pageArchive(12L, "%PDF".toByteArray(), "{}")
        // Under page id 13 the decoded bytes are not a valid gzip stream, so reading fails with a
        // ZipException.
        assertThrows(ZipException::class.java) { readPage(file, 13L) }
    }
}
