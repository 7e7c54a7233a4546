/*
 * A cached file exposed as a keyed payload source. openStream gives the raw file, and
 * buildResponse gzips the whole file into a report payload entry tagged with the stored content
 * type. Every failure, whether a missing path, a directory or a read error, comes out as null
 * rather than an exception, so callers must check for null.
 */
package filecache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import report.Report;

class FileCacheEntry implements PayloadSource {
    private final String contentType;
    private final String key;
    private final File file;

    FileCacheEntry(String contentType, String key, File file) {
        this.contentType = contentType;
        this.key = key;
        this.file = file;
    }

    // Gzip-compresses the whole file; null if it is missing or cannot be read.
    private byte[] readGzipBytes() {
        byte[] buff = new byte[8 * 1024];
        try (InputStream inputStream = this.openStream();
             ByteArrayOutputStream baos = new ByteArrayOutputStream();
             GZIPOutputStream gzipOS = new GZIPOutputStream(baos)) {
            // A null stream returns null here; try-with-resources still closes the gzip and byte
            // streams already opened.
            if (inputStream == null) return null;
            int len;
            while ((len = inputStream.read(buff)) > 0) {
                gzipOS.write(buff, 0, len);
            }
            // finish writes the gzip trailer; reading baos before it would give incomplete data.
            gzipOS.finish();
            return baos.toByteArray();
        } catch (IOException ignored) {
            /* NOP */
        }
        return null;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Report.Payload.Entry buildResponse() {
        byte[] bytes = this.readGzipBytes();
        if (bytes != null) {
            return Report.Payload.Entry.builder().setContents(bytes).setContentType(contentType).build();
        } else {
            return null;
        }
    }

    @Override
    public InputStream openStream() {
        if (file.exists() && file.isFile()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException ignored) {
                /* NOP */
            }
        }
        return null;
    }
}
