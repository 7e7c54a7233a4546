/*
 * Serializable wrapper carrying a single token string.
 */
package remote.result

import kotlinx.serialization.Serializable

@Serializable
data class VersionTokenResult(
  val token: String
) {
  /**
   * Empty companion, a target for extension members.
   */
  companion object
}
