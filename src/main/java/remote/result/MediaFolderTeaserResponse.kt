/*
 * Holds one teaser string; kotlinx decoding fails when the teaser key is absent.
 */
package remote.result

import kotlinx.serialization.Serializable

@Serializable
data class MediaFolderTeaserResponse (
  val teaser: String,
)
