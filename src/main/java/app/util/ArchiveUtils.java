/*
 * A static helper that turns a raw page file stream into a tar entry reader.
 */
package app.util;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import stream.GzipStream;

/**
 * Opens the gzipped tar archives the page files are stored as.
 */
public final class ArchiveUtils {
    private ArchiveUtils() {
    }

    public static TarArchiveInputStream openArchive(InputStream in) throws IOException {
        // GZIPInputStream reads the gzip header on construction, so input that is not gzip fails
        // here with an IOException.
        return new TarArchiveInputStream(new GzipStream(new GZIPInputStream(in)));
    }
}
