/*
 * Returns the class name from MenuViewModelName, after a null check, as the key.
 */
package app.menu;

public final class MenuScreenKey implements inject.LazyProvider {

    public static String getKey() {
        return de.Preconditions.checkNotNull(MenuViewModelName.getViewModelName());
    }
}
