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
     * Asks the server which reader the provider tokens of a social sign-in belong to.
     */
    suspend fun fetchReference(oauthKey: String, accessToken: String, identityToken: String): Result<UserInformation>
    fun observeLastSync(): Flow<Long?>
}
