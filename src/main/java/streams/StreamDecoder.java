/*
 * The GZIPInputStream constructor reads the gzip header at once, so a stream that is not gzip
 * fails here, as an UncheckedIOException carrying the IOException.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks the gzip layer of a downloaded data file.
 */
public final class StreamDecoder {

    private StreamDecoder() {
    }

    public static InputStream open(InputStream in) {
        try {
            return new GZIPInputStream(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
