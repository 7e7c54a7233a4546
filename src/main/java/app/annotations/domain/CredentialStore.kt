package app.annotations.domain

interface CredentialStore {
    /**
     * The access (registration) token may be absent, hence nullable; the refresh token is the
     * device id and always there.
     */
    suspend fun getAccessToken(): String?
    suspend fun getRefreshToken(): String
    suspend fun saveAccessToken(accessToken: String)
}
