/*
 * Opens the file, reads up to three bytes, closes it again and classifies by those bytes alone;
 * the file's name plays no part.
 */
package media;

import com.cyvotra.mylbw.model.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells the type of a downloaded attachment from its first bytes.
 */
public final class MimeDetector {

    private MimeDetector() {
    }

    /**
     * MPEG audio starts with an ID3 tag or a frame sync (0xFFE0 and up); anything else stays an
     * octet stream.
     */
    public static MimeType detect(File file) throws IOException {
        byte[] head = new byte[3];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            // A single read may fill fewer bytes; an empty file gives -1, so both tests below fail
            // and the file counts as an octet stream.
            read = in.read(head);
        }
        boolean id3 = read == 3 && head[0] == 'I' && head[1] == 'D' && head[2] == '3';
        boolean frameSync = read >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
        return id3 || frameSync ? MimeType.MPEG : MimeType.OCTET_STREAM;
    }
}
