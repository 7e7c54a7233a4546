/*
 * Carries paks, formats and readerBinding like the concurrent version reading body, but with no
 * document id.
 */
package annotation.request

import app.remote.dto.DocumentFormat
import app.remote.dto.LoginPasswordDTO
import kotlinx.serialization.Serializable

@Serializable
data class LibraryStructureRequestBody(
    val paks: List<LoginPasswordDTO>,
    val formats: List<DocumentFormat>,
    val readerBinding: Boolean,
) {
    companion object
}
