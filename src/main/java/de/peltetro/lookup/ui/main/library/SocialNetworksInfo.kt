/*
 * Its only case, Deprecated, carries the social network that the library reports on.
 */
package de.peltetro.lookup.ui.main.library

import app.annotation.SocialNetwork

/** What the library tells the reader about the social network of the signed-in account. */
sealed class SocialNetworksInfo {
    data class Deprecated(val socialNetwork: SocialNetwork) : SocialNetworksInfo()
}
