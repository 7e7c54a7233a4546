/*
 * Extracts every entry of a zip archive into a destination directory, recreating its folder
 * structure and overwriting existing files. Each entry's target path is canonicalized and checked
 * against the destination before anything is written, so extraction stops with an IOException at
 * the first escaping entry, leaving earlier entries on disk.
 */
package annotations.converters

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

object ZipExtractor {
    @Throws(IOException::class)
    fun unzip(zipFile: File, destDirectory: String) {
        val destDir = File(destDirectory)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }

        ZipFile(zipFile).use { zip ->
            val destPath = destDir.canonicalPath
            for (entry in zip.entries().asSequence()) {
                zip.getInputStream(entry).use { input ->
                    val filePath = "$destDirectory${File.separator}${entry.name}"
                    // Refuse entries that would be written outside the destination directory
                    val entryPath = File(filePath).canonicalPath
                    // The separator suffix stops a sibling such as /out2 passing as inside /out;
                    // the equality case admits an entry naming the root itself.
                    if (entryPath != destPath && !entryPath.startsWith(destPath + File.separator)) {
                        throw IOException("Zip entry outside of destination directory: ${entry.name}")
                    }
                    if (entry.isDirectory) {
                        File(filePath).mkdirs()
                    } else {
                        val file = File(filePath)
                        file.parentFile?.let { parent ->
                            if (!parent.exists()) {
                                parent.mkdirs()
                            }
                        }

                        FileOutputStream(file).use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            }
        }
    }
}
