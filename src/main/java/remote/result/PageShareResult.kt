/*
 * Holds one shareLink string, required by kotlinx.serialization when decoding.
 */
package remote.result

import kotlinx.serialization.Serializable

@Serializable
data class PageShareResult (
  val shareLink: String,
)
