package stubs.server

import annotations.converters.StreamDecryptor
import annotations.converters.StreamWrapper
import annotations.converters.text
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.PI
import kotlin.math.sin
import json.JsonSerializer
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.document.FieldType
import org.apache.lucene.document.StringField
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.store.SimpleFSDirectory
import org.apache.lucene.util.Version
import result.GermanAnalyzer2

/**
 * The content files as the app stores and reads them (annotations/converters): each is encoded
 * with the mode-1 counterpart of the mode-2 stream the app decodes it with.
 */
object ContentFiles {
    private val json = JsonSerializer().json

    /** A version's media file, stored and played as sent: three seconds of a 440 Hz tone, WAV (16-bit PCM). */
    val tone: ByteArray = run {
        val rate = 8000
        val samples = 3 * rate
        ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + 2 * samples).put("WAVEfmt ".toByteArray())
            putInt(16).putShort(1).putShort(1).putInt(rate).putInt(2 * rate).putShort(2).putShort(16)
            put("data".toByteArray()).putInt(2 * samples)
            repeat(samples) { putShort((8000 * sin(2 * PI * 440 * it / rate)).toInt().toShort()) }
        }.array()
    }

    private fun gzip(bytes: ByteArray): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()

    /** data.json: gzipped JSON of the version data, keyed with the app's fixed key (DecodeUtils). */
    fun versionData(version: SampleVersion): ByteArray {
        val plain = gzip(json.encodeToString(version.data).toByteArray(Charsets.UTF_8))
        return StreamWrapper.wrap(ByteArrayInputStream(plain), 1, text, 0L).readBytes()
    }

    /**
     * A page file: tar.gz of "<id>.pdf" and "<id>-words.json", keyed with the caller's
     * registration token and the page id (DecodeUtils.readTarArchive).
     */
    fun page(page: SamplePage, registrationToken: String): ByteArray {
        val tar = ByteArrayOutputStream()
        TarArchiveOutputStream(tar).use { out ->
            val words = json.encodeToString(page.words).toByteArray(Charsets.UTF_8)
            for ((name, bytes) in listOf("${page.id}.pdf" to page.pdf, "${page.id}-words.json" to words)) {
                out.putArchiveEntry(TarArchiveEntry(name).apply { size = bytes.size.toLong() })
                out.write(bytes)
                out.closeArchiveEntry()
            }
        }
        return StreamDecryptor.decrypt(ByteArrayInputStream(gzip(tar.toByteArray())), 1, registrationToken, page.id)
            .readBytes()
    }

    /**
     * The version index: a zip holding the folder "index/" with a Lucene index of the pages
     * (TEXT with term vectors, PATH = page number), keyed with the registration token and the
     * version id (the app's decodeVersionIndex).
     */
    fun index(version: SampleVersion, registrationToken: String): ByteArray =
        StreamDecryptor.decrypt(ByteArrayInputStream(indexZip(version)), 1, registrationToken, version.id).readBytes()

    private val zips = mutableMapOf<Long, ByteArray>()

    @Synchronized
    private fun indexZip(version: SampleVersion): ByteArray = zips.getOrPut(version.id) {
        val dir = Files.createTempDirectory("stand-in-index").toFile()
        try {
            // The app's own stop-word list, as the app's analyzer reads it when searching
            val stopWords = File(dir, "german_stop.txt").apply {
                writeBytes(File(System.getProperty("stubs.stopWords", STOP_WORDS)).takeIf { it.exists() }?.readBytes() ?: ByteArray(0))
            }
            val indexDir = File(dir, "index")
            val config = IndexWriterConfig(Version.LUCENE_40, GermanAnalyzer2(stopWords.path))
            IndexWriter(SimpleFSDirectory(indexDir), config).use { writer ->
                version.pages.forEach { page ->
                    writer.addDocument(Document().apply {
                        add(Field("TEXT", page.text, TEXT_TYPE))
                        add(StringField("PATH", page.number.toString(), Field.Store.YES))
                    })
                }
            }
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("index/"))
                zip.closeEntry()
                indexDir.listFiles()!!.sortedBy { it.name }.forEach { file ->
                    zip.putNextEntry(ZipEntry("index/${file.name}"))
                    zip.write(file.readBytes())
                    zip.closeEntry()
                }
            }
            out.toByteArray()
        } finally {
            dir.deleteRecursively()
        }
    }

    private const val STOP_WORDS = "src/main/assets/german_stop.txt"

    private val TEXT_TYPE = FieldType().apply {
        setIndexed(true)
        setTokenized(true)
        setStored(true)
        setStoreTermVectors(true)
        setStoreTermVectorPositions(true)
        setStoreTermVectorOffsets(true)
        freeze()
    }
}
