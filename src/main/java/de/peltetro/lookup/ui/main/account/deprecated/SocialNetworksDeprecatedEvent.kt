/*
 * Sealed, so a when over these events must cover both the URL to open and the error to show.
 */
package de.peltetro.lookup.ui.main.account.deprecated

import app.api.ApplicationError

/**
 * One-off events of the deprecated social network screen: open the account page URL, or show an
 * error.
 */
sealed class SocialNetworksDeprecatedEvent {
    data class OpenUrl(val value: String) : SocialNetworksDeprecatedEvent()
    data class ShowError(val value: ApplicationError) : SocialNetworksDeprecatedEvent()
}
