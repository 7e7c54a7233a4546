/*
 * Pairs a display name with an optional social network, null when no network is set.
 */
package account.ui

import app.annotation.SocialNetwork

data class AccountData(
    val displayName: String,
    val socNet: SocialNetwork?,
)
