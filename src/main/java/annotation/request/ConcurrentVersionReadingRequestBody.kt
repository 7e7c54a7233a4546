/*
 * Request body carrying a document id, the paks list of LoginPasswordDTO entries, the wanted
 * formats and a readerBinding flag.
 */
package annotation.request

import app.remote.dto.DocumentFormat
import app.remote.dto.LoginPasswordDTO
import kotlinx.serialization.Serializable

@Serializable
data class ConcurrentVersionReadingRequestBody(
    val id: Long,
    val paks: List<LoginPasswordDTO>,
    val formats: List<DocumentFormat>,
    val readerBinding: Boolean,
) {
    companion object
}
