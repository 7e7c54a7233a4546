/*
 * Holds the chosen social network, whether the account page is in progress, and an optional
 * pending event.
 */
package socialnetwork.deprecated.login

import app.annotation.SocialNetwork
import de.peltetro.lookup.ui.main.account.deprecated.SocialNetworksDeprecatedEvent

data class SocialNetworksDeprecatedState(
    val socialNetwork: SocialNetwork? = null,
    val accountPageInProgress: Boolean = false,
    val event: SocialNetworksDeprecatedEvent? = null,
)
