package account.ui;

import de.Preconditions;
import inject.LazyProvider;

/**
 * Key for the account view model, taken from its class name through Preconditions.checkNotNull.
 */
public final class AccountKey implements LazyProvider {
    public static String key() {
        return Preconditions.checkNotNull(AccountViewModelName.className());
    }
}
