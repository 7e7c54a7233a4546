/*
 * Carries one token string; decoding fails if the token key is missing.
 */
package remote.result

import kotlinx.serialization.Serializable

@Serializable
data class RegisterInstallationResult (
  val token: String,
)
