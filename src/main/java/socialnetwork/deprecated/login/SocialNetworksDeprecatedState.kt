package socialnetwork.deprecated.login

import app.annotation.SocialNetwork
import de.peltetro.lookup.ui.main.account.deprecated.SocialNetworkDeprecatedEvent

/**
 * Holds the selected network, whether the account page request is running, and a pending event;
 * null means none.
 */
data class SocialNetworksDeprecatedState(
    val socialNetwork: SocialNetwork? = null,
    val isGetAccountPageInProgress: Boolean = false,
    val event: SocialNetworkDeprecatedEvent? = null,
)
