/*
 * Sealed set of login outcomes, so a when over LoginEvent can cover every case; subclasses carry
 * the social network, login, url or error that the outcome needs.
 */
package account.login.base

import app.annotation.SocialNetwork
import app.api.ApplicationError

sealed class LoginEvent {

    data class SocialAccountDeprecated(val socialNetwork: SocialNetwork): LoginEvent()
    data class PakBindingAlert protected constructor(val socialNetwork: SocialNetwork? = null): LoginEvent()
    object ResetEvent: LoginEvent()
    data class OpenUrlEvent(val url: String): LoginEvent()

    object NoOpEvent: LoginEvent()
    data class SocialAccountNotExist(val socialNetwork: SocialNetwork, val login: String, val displayName: String?): LoginEvent()
    data class ErrorEvent(val error: ApplicationError): LoginEvent()

    /**
     * Carries the login and, when known, the password and provider id; both of those may be null.
     */
    data class InstallationsLimitExceeded(
        val login: String,
        val password: String?,
        val userProviderId: Long?
    ) : LoginEvent()
}
