/*
 * Supplies the fixed class name string that CategoriesViewModelKey returns.
 */
package lookup2;

public final class CategoriesViewModelNames {
    public static String getClassName() {
        return "de.peltetro.lookup.ui.main.menu.categories.CategoriesViewModel";
    }
}
