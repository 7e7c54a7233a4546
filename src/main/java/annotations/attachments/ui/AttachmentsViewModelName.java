/*
 * Supplies the class name string that AttachmentsViewModelKey null-checks and returns as its key.
 */
package annotations.attachments.ui;

/** Class name of AttachmentsViewModel. */
public final class AttachmentsViewModelName {

    public static String getName() {
        return "de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments.AttachmentsViewModel";
    }
}
