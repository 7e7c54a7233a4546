/*
 * Returns a fixed, fully qualified class name string for the login view model.
 */
package account.login.screen;

public final class LoginViewModelName {
    public static String getClassName() {
        return "de.peltetro.lookup.ui.main.account.login.LoginViewModel";
    }
}
