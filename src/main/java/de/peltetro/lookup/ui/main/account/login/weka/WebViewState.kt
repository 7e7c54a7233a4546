/*
 * Holds the single web view state Idle, set after an account update.
 */
package de.peltetro.lookup.ui.main.account.login.weka

sealed class WebViewState {
    object Idle : WebViewState()
}
