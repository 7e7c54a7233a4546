package lookup;

import checks.Preconditions;
import inject.Factory;

/**
 * Returns the view model name, checked to be non-null.
 */
public final class AnnotationFolderShareName implements Factory {

    public static String getName() {
        return Preconditions.checkNotNull(
                AnnotationFolderShareViewModelName.getName()
        );
    }
}
