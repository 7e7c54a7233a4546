/*
 * Supplies the account root view model's fully qualified class name, which AccountRootKey wraps as
 * its key.
 */
package account.ui;

public final class AccountRootViewModelName {
    public static String className() {
        return "de.peltetro.lookup.ui.main.account.account.AccountRootViewModel";
    }
}
