/*
 * Serializable holder for the single expiresAt value of an expiration response.
 */
package remote.result

import kotlinx.serialization.Serializable

@Serializable
data class ExpirationResult (
    val expiresAt:Long
)
