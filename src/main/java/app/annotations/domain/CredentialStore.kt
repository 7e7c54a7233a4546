package app.annotations.domain

interface CredentialStore {
    /**
     * Either token may be absent, hence nullable.
     */
    suspend fun getAccessToken(): String?
    suspend fun getRefreshToken(): String?
    suspend fun saveAccessToken(accessToken: String)
}
