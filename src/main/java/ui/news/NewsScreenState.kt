/*
 * News screen status: loading, refreshing, optional error; defaults all cleared.
 */
package ui.news

import app.api.ApplicationError

data class NewsScreenState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: ApplicationError? = null
)
