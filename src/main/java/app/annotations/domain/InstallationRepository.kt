package app.annotations.domain

import app.annotation.AccessPass
import app.annotation.Installation
import kotlinx.coroutines.flow.Flow
import java.util.Date
import result2.Result

interface InstallationRepository {
    fun observeHasInstallation(): Flow<Boolean>

    fun observeInstallations(): Flow<List<AccessPass>>

    fun observeInstallation(code: String): Flow<AccessPass?>

    /**
     * Activates a code on the server (paks/login) and stores it; the result tells whether the code
     * is bound to a reader.
     */
    suspend fun hasInstallation(code: String, password: String?): Result<Boolean>

    /** Stores the code locally, replacing a stored row with the same code. */
    suspend fun saveInstallation(installation: AccessPass)

    /** Deletes the code locally, without contacting the server. */
    suspend fun removeInstallation(accessPass: AccessPass)

    /** Refreshes the licences on the server. */
    suspend fun syncInstallations(): Result<Unit>

    /** Removes one installation of a code on the server. */
    suspend fun setInstallDate(code: String, password: String?, installationId: Long): Result<Unit>

    /** Reconnects the reader's codes (paks/reconnection) and diagnoses them. */
    suspend fun refreshInstallation(): Result<Unit>

    /**
     * Expiry of the concurrent-reading slot, keyed by version id.
     */
    fun observeInstallDates(): Flow<Map<Long, Date>>

    /** Readers the code is bound to. */
    suspend fun loadInstallationIds(code: String): Result<List<String>>

    fun observeAllInstallations(): Flow<List<AccessPass>>

    suspend fun loadInstallationDetails(code: String, password: String?): Result<List<Installation>>

    /** Re-activates a reader code on the server (paks/relogin). */
    suspend fun updateInstallation(installation: AccessPass): Result<Unit>

    /** Deactivates a code on the server (paks/logout) and deletes it locally. */
    suspend fun insertInstallation(installation: AccessPass): Result<Unit>

    /**
     * Requests a concurrent-reading slot for the version; its expiry shows in observeInstallDates.
     */
    suspend fun purgeInstallationsOlderThan(versionId: Long): Result<Unit>

    /** Asks the server why blocked or invalid codes are unusable and stores the answer. */
    suspend fun clearInstallations(): Result<Unit>
}
