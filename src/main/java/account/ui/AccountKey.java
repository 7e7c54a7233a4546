package account.ui;

import app.checks.Checks;
import app.inject.KeySource;

/**
 * Key for the account view model, taken from its class name through Checks.check.
 */
public final class AccountKey implements KeySource {
    public static String key() {
        return Checks.check(AccountViewModelName.className());
    }
}
