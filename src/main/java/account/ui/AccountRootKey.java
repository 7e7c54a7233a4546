package account.ui;

import de.Preconditions;
import inject.LazyProvider;

/**
 * Key for the account root view model, taken from its class name through Preconditions.checkNotNull.
 */
public final class AccountRootKey implements LazyProvider {
    public static String key() {
        return Preconditions.checkNotNull(AccountRootViewModelName.className());
    }
}
