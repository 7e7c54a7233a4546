/*
 * Moves a file, replacing any existing target, on top of Commons IO moveFile, which fails when the
 * target already exists.
 */
package files;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File moves of the legacy engine.
 */
public final class FileOps {

    private FileOps() {
    }

    /**
     * Moves the file to the target, replacing an existing target.
     */
    public static void move(File from, File to) throws IOException {
        // Fails before moving if the old target cannot be deleted, which leaves the source in
        // place.
        if (to.exists() && !to.delete()) {
            throw new IOException("can not replace " + to);
        }
        FileUtils.moveFile(from, to);
    }
}
