/*
 * Carries one required Boolean exists flag for kotlinx.serialization encoding and decoding.
 */
package remote.result

import kotlinx.serialization.Serializable

@Serializable
data class TreeExistsResponse (
  val exists: Boolean,
)
