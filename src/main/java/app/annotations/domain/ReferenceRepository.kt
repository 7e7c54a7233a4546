package app.annotations.domain

import app.annotation.SocialNetwork
import app.annotation.UserInformation
import kotlinx.coroutines.flow.Flow
import result2.Result

/**
 * Failures of syncAll and fetchReference come back as Result values.
 */
interface ReferenceRepository {
    fun observeCategories(): Flow<List<SocialNetwork>>
    suspend fun syncAll(): Result<Unit>
    /**
     * Only email may be null; login and displayName must always be given.
     */
    suspend fun fetchReference(login: String, displayName: String, email: String?): Result<UserInformation>
    fun observeLastSync(): Flow<Long?>
}
