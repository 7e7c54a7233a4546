/*
 * open ignores its stream, mode, key and offset and always throws UnsupportedOperationException,
 * so a caller never gets a stream back.
 */
package streams;

import java.io.InputStream;

/**
 * Wraps a stream of a downloaded data file with the download cipher; mode is a
 * javax.crypto.Cipher mode (2 = decrypt).
 */
public final class CipherStreams {

    private CipherStreams() {
    }

    /**
     * The cipher of the legacy download format is not part of this tree, so opening fails.
     */
    public static InputStream open(InputStream in, int mode, String key, long offset) {
        throw new UnsupportedOperationException("the legacy download cipher is not available");
    }
}
