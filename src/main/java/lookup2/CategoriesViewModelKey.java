/*
 * Exposes the class name from CategoriesViewModelNames, passed through Preconditions.checkNotNull,
 * as the lookup key.
 */
package lookup2;

public final class CategoriesViewModelKey implements inject.LazyProvider {
    public static String getLookupKey() {
        return de.Preconditions.checkNotNull(CategoriesViewModelNames.getClassName());
    }
}
