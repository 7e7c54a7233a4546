/*
 * Reuses the shared login view model with the same account and reference repositories, changing
 * only which social networks pass the filter.
 */
package de.peltetro.lookup.ui.main.account.deprecated

import account.login.base.BaseLoginViewModel
import app.annotation.SocialNetwork
import app.annotations.domain.AccountRepository
import app.annotations.domain.ReferenceRepository

class SocialNetworkDeprecatedLoginViewModel(
    accountRepository: AccountRepository,
    socialNetworksRepository: ReferenceRepository
) : BaseLoginViewModel(
    accountRepository = accountRepository,
    socialNetworksRepository = socialNetworksRepository
) {
    /**
     * Keeps networks whose isDeprecated is false, in their order: a list of one deprecated and one
     * current network yields just the current one.
     */
    override fun filterNetworks(networks: List<SocialNetwork>) = networks.filter { !it.isDeprecated }
}
