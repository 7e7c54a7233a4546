/*
 * Keeps tokens in plain fields so tests can seed them and read back what the manager stored.
 */
package auth2

import app.annotations.domain.CredentialStore
import app.annotations.domain.TranslationRepository
import app.api.ApplicationError
import result2.Result

/**
 * Token store and registration for AuthorizationManager tests: registering hands out
 * "reg-1", "reg-2" ..., fetching a version token hands out "ver-<id>-1", "ver-<id>-2" ...
 */
class FakeTokens(var accessToken: String? = null) : CredentialStore, TranslationRepository {
    var registrations = 0
    var registrationError: ApplicationError? = null
    val versionTokens = mutableMapOf<Long, String>()

    override suspend fun getAccessToken() = accessToken
    override suspend fun getRefreshToken() = "device"
    override suspend fun saveAccessToken(accessToken: String) {
        this.accessToken = accessToken
    }

    override suspend fun getCurrentLanguage(): Result<String> {
        // When an error is set, the call fails without counting and leaves the token unchanged.
        registrationError?.let { return Result.Error(it) }
        registrations++
        return Result.Success("reg-$registrations").also { accessToken = it.value }
    }

    override suspend fun fetchTranslation(id: Long): Result<String> {
        // Numbering continues from the stored token's part after the last dash: ver-7-1 gives 1 +
        // 1 = 2, and an unknown id gives 0 + 1.
        val count = (versionTokens[id]?.substringAfterLast('-')?.toInt() ?: 0) + 1
        return Result.Success("ver-$id-$count").also { versionTokens[id] = it.value }
    }

    /**
     * Returns whatever fetchTranslation last stored, or a seeded value.
     */
    override fun getCachedTranslation(id: Long) = versionTokens[id]
    override fun clearTranslations() = versionTokens.clear()
    override suspend fun setTargetLanguage(language: String) = Result.Success(Unit)

    /**
     * Both arguments yield this object, so the manager's reads and writes land in the fields the
     * tests inspect.
     */
    fun manager() = AuthorizationManager({ this }, this)
}
