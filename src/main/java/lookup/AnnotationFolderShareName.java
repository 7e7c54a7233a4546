/*
 * Returns the name from AnnotationFolderShareViewModelName after passing it through
 * Preconditions.checkNotNull.
 */
package lookup;

import de.Preconditions;
import inject.LazyProvider;

public final class AnnotationFolderShareName implements LazyProvider {

    public static String getName() {
        return Preconditions.checkNotNull(
                AnnotationFolderShareViewModelName.getName()
        );
    }
}
