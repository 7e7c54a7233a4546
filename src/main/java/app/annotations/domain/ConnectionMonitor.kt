/*
 * Exposes connectivity both as a stream and as a one-off check.
 */
package app.annotations.domain

import kotlinx.coroutines.flow.Flow

interface ConnectionMonitor {
    fun observeOnline(): Flow<Boolean>

    fun isOnline(): Boolean

    suspend fun performDataMigration()
}
