package app.library.filter;

import ee.StringResolver;
import app.provider.LazyProvider;

/**
 * Key provider for LibraryFiltersViewModel, derived from its class name.
 */
public final class LibraryFiltersViewModelKey implements LazyProvider {

    /**
     * Resolved from the class name string again on every call.
     */
    public static String getKey() {
        return StringResolver.resolve(LibraryFiltersViewModelName.getName());
    }
}
