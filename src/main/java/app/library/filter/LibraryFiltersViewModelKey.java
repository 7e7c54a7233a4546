package app.library.filter;

import de.Preconditions;
import inject.LazyProvider;

/**
 * Key provider for LibraryFiltersViewModel, derived from its class name.
 */
public final class LibraryFiltersViewModelKey implements LazyProvider {

    /**
     * Resolved from the class name string again on every call.
     */
    public static String getKey() {
        return Preconditions.checkNotNull(LibraryFiltersViewModelName.getName());
    }
}
