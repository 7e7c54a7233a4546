package app.menu;

/**
 * Holds the fully qualified class name of the menu screen view model.
 */
public final class MenuViewModelName {

    /**
     * A plain string, so moving or renaming that class won't update it.
     */
    public static String getViewModelName() {
        return "de.peltetro.lookup.ui.main.menu.MenuScreenViewModel";
    }
}
