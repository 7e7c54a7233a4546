/*
 * Supplies the class name string that LibraryFiltersViewModelKey null-checks and returns as its
 * key.
 */
package app.library.filter;

/** Class name of LibraryFiltersViewModel. */
public final class LibraryFiltersViewModelName {

    public static String getName() {
        return "de.peltetro.lookup.ui.main.library.filter.LibraryFiltersViewModel";
    }
}
