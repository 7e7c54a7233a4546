/*
 * A holder of one static field with no instances, since its constructor is private.
 */
package app.download;

/**
 * Holds the passphrase of downloaded page data; its value is not part of this tree.
 */
public final class PageListTask {

    public static final String passphrase = null;

    private PageListTask() {
    }
}
