/*
 * Returns one fixed class-name string, the same on every call.
 */
package lookup;

public final class AnnotationFolderShareViewModelName {

    public static String getName() {
        return "de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationFolderShareViewModel";
    }
}
