/*
 * Exposes the category publications view model's class name as a key string, passing it through a
 * non-null check before returning it.
 */
package app.ui.categorypublications;

import inject.LazyProvider;
import de.Preconditions;

public final class CategoryPublicationsViewModelKey implements LazyProvider {
    public static String getEncodedClassName() {
        return Preconditions.checkNotNull(CategoryPublicationsViewModelName.getClassName());
    }
}
