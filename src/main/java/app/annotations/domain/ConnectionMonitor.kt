package app.annotations.domain

import kotlinx.coroutines.flow.Flow

interface ConnectionMonitor {
    /**
     * Null means the connection state is not yet known.
     */
    val connectionState: Flow<Boolean?>

    val isConnected: Boolean

    suspend fun refreshConnection()
}
