package account.login.screen;

import viewmodel.ViewModelKey;
import naming.NameEncoder;

public final class LoginViewModelKey implements ViewModelKey {
    /**
     * The key is the encoded form of the login view model class name.
     */
    public static String getEncodedClassName() {
        return NameEncoder.encode(LoginViewModelName.getClassName());
    }
}
