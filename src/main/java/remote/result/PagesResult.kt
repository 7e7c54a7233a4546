/*
 * Wraps IdNumberDTO entries under key pages; an empty list decodes fine.
 */
package remote.result

import app.remote.dto.IdNumberDTO
import kotlinx.serialization.Serializable

@Serializable
data class PagesResult (
  val pages: List<IdNumberDTO>,
)
