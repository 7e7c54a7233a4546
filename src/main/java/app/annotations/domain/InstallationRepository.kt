package app.annotations.domain

import app.annotation.AccessPass
import app.annotation.Installation
import kotlinx.coroutines.flow.Flow
import java.util.Date
import result2.Result

interface InstallationRepository {
    fun observeHasInstallation(): Flow<Boolean>

    fun observeInstallations(): Flow<List<AccessPass>>

    fun observeInstallation(uuid: String): Flow<AccessPass?>

    /**
     * Lookup needs both the uuid and the client id.
     */
    suspend fun hasInstallation(uuid: String, clientId: String): Result<Boolean>

    suspend fun saveInstallation(installation: AccessPass)

    suspend fun removeInstallation(accessPass: AccessPass)

    suspend fun syncInstallations(): Result<Unit>

    /**
     * Timestamp is a Long, while observeInstallDates exposes the same dates as Date values.
     */
    suspend fun setInstallDate(login: String, uuid: String, timestamp: Long): Result<Unit>

    suspend fun refreshInstallation(): Result<Unit>

    /**
     * Install dates are keyed by a Long id, not by the String uuid used elsewhere in this
     * interface.
     */
    fun observeInstallDates(): Flow<Map<Long, Date>>

    suspend fun loadInstallationIds(login: String): Result<List<String>>

    fun observeAllInstallations(): Flow<List<AccessPass>>

    suspend fun loadInstallationDetails(login: String, password: String): Result<List<Installation>>

    suspend fun updateInstallation(installation: AccessPass): Result<Unit>

    suspend fun insertInstallation(installation: AccessPass): Result<Unit>

    /**
     * The cutoff is in milliseconds, matching the timestamp passed to setInstallDate.
     */
    suspend fun purgeInstallationsOlderThan(cutoffMillis: Long): Result<Unit>

    suspend fun clearInstallations(): Result<Unit>
}
