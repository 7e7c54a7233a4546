package account.ui;

import app.checks.Checks;
import app.inject.KeySource;

/**
 * Key for the account root view model, taken from its class name through Checks.check.
 */
public final class AccountRootKey implements KeySource {
    public static String key() {
        return Checks.check(AccountRootViewModelName.className());
    }
}
