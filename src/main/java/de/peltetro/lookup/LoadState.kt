/*
 * Models a load as idle, in progress, finished, or failed with an ApplicationError.
 */
package de.peltetro.lookup

import app.api.ApplicationError

sealed class LoadState {
    object Idle : LoadState()
    object Loading : LoadState()
    object Done : LoadState()
    data class Fail(val error: ApplicationError) : LoadState()
}
