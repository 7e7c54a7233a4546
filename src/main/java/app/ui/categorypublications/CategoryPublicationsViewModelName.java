/*
 * Returns a fixed, fully qualified class name string for the category publications view model.
 */
package app.ui.categorypublications;

public final class CategoryPublicationsViewModelName {
    public static String getClassName() {
        return "de.peltetro.lookup.ui.main.menu.categories.publications.CategoryPublicationsViewModel";
    }
}
