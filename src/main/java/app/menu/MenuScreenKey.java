package app.menu;

public final class MenuScreenKey implements ki.a_2 {

    /**
     * Derived from the view model name, so changing that string changes the key.
     */
    public static String getKey() {
        return ee.c_2.c(MenuViewModelName.getViewModelName());
    }
}
