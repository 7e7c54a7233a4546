package annotations.converters

import java.io.InputStream
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import stream.GzipStream

/**
 ** DECODE KEYED, GZIPPED STREAMS
 * **/
object DecodeUtils {

    /**
     * Runs on the IO dispatcher. Any failure is printed and swallowed, so the caller sees no error
     * and action may never run.
     */
    suspend fun decodeStreamAsStringWithAction(
        fis: InputStream,
        key: String = text,
        fileByteOffset: Long = 0,
        action: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        try {
            // The keyed layer must be removed before GZIPInputStream reads the gzip header.
            val obfuscated = StreamWrapper.wrap(fis, 2, key, fileByteOffset)
            GzipStream(GZIPInputStream(obfuscated)).use { gzip ->
                gzip.bufferedReader(Charsets.UTF_8).use { reader ->
                    action(reader.readText())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun decodeStreamWithAction(
        fis: InputStream,
        key: String = text,
        fileByteOffset: Long = 0,
        action: GzipStream.() -> Unit
    ) = withContext(Dispatchers.IO) {
        try {
            val obfuscated = StreamWrapper.wrap(fis, 2, key, fileByteOffset)
            // The gzip stream closes after action returns, so action must not keep it.
            GzipStream(GZIPInputStream(obfuscated)).use { gzip ->
                action(gzip)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a keyed, gzipped tar archive (a page file: its PDF and words.json) and hands the tar
     * stream to action, which walks the entries. Unlike the decoders above, failures are thrown.
     * @param id the id the archive is keyed with (the page id)
     */
    suspend fun readTarArchive(
        fis: InputStream,
        key: String?,
        id: Long,
        action: (TarArchiveInputStream) -> Unit
    ) = withContext(Dispatchers.IO) {
        StreamDecryptor.decrypt(fis, 2, key, id).use { plain ->
            TarArchiveInputStream(GzipStream(GZIPInputStream(plain))).use(action)
        }
    }
}
