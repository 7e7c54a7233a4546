/*
 * Both delegate to Commons IO FilenameUtils; hasExtension compares the text after the last dot
 * with the given extension.
 */
package files;

import org.apache.commons.io.FilenameUtils;

/**
 * File name extensions.
 */
public final class FileNames {

    private FileNames() {
    }

    public static String removeExtension(String name) {
        return FilenameUtils.removeExtension(name);
    }

    public static boolean hasExtension(String name, String extension) {
        return FilenameUtils.isExtension(name, extension);
    }
}
