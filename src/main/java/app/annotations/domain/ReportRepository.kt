/*
 * Observes a ClientState report and submits or cancels it, both returning Result.
 */
package app.annotations.domain

import app.annotation.ClientState
import kotlinx.coroutines.flow.Flow
import result2.Result

interface ReportRepository {
    fun observeReport(): Flow<ClientState>
    suspend fun submitReport(report: ClientState): Result<Unit>
    suspend fun cancelReport(): Result<Unit>
}
