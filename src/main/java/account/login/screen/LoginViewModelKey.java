/*
 * Supplies the login view model's class name as a key string, passing it through a non-null check
 * from Preconditions.
 */
package account.login.screen;

import inject.LazyProvider;
import de.Preconditions;

public final class LoginViewModelKey implements LazyProvider {
    public static String getEncodedClassName() {
        return Preconditions.checkNotNull(LoginViewModelName.getClassName());
    }
}
