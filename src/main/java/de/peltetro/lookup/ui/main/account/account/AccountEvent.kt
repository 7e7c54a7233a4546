/*
 * Defines the closed set of account screen events; only ErrorEvent and OpenUrlEvent carry data, an
 * ApplicationError and a URL string.
 */
package de.peltetro.lookup.ui.main.account.account

import app.api.ApplicationError

sealed class AccountEvent {
    object NoticeEvent: AccountEvent()
    object RetryEvent: AccountEvent()
    object DismissEvent: AccountEvent()
    data class ErrorEvent(val error: ApplicationError) : AccountEvent()
    object RefreshEvent: AccountEvent()
    data class OpenUrlEvent(val url: String) : AccountEvent()
}
