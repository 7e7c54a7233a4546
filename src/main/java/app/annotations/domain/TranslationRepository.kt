package app.annotations.domain

import result2.Result

interface TranslationRepository {
    suspend fun fetchTranslation(id: Long): Result<String>

    fun clearTranslations()

    /**
     * Synchronous lookup; returns null when nothing is cached.
     */
    fun getCachedTranslation(id: Long): String?

    /** Hands the push-messaging token to the server unless that token was already sent. */
    suspend fun setTargetLanguage(fcmToken: String): Result<Unit>

    suspend fun getCurrentLanguage(): Result<String>
}
