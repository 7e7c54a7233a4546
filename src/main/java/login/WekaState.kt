/*
 * Immutable state wrapping an optional WebViewState event, null by default.
 */
package login

import de.peltetro.lookup.ui.main.account.login.weka.WebViewState

data class WekaState(
    val event: WebViewState? = null,
)
