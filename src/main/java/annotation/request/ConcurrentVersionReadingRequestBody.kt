package annotation.request

import app.remote.dto.FormatDto
import app.remote.dto.LoginPasswordDto
import kotlinx.serialization.Serializable

/**
 * Credentials and formats are lists; an empty list serializes as an empty JSON array.
 */
@Serializable
data class ConcurrentVersionReadingRequestBody(
    val id: Long,
    val paks: List<LoginPasswordDto>,
    val formats: List<FormatDto>,
    val readerBinding: Boolean,
) {
    companion object
}
