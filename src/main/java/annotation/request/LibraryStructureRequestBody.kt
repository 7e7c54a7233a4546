package annotation.request

import app.remote.dto.FormatDto
import app.remote.dto.LoginPasswordDto
import kotlinx.serialization.Serializable

/**
 * Same shape as ConcurrentVersionReadingRequestBody minus the id field.
 */
@Serializable
data class LibraryStructureRequestBody(
    val paks: List<LoginPasswordDto>,
    val formats: List<FormatDto>,
    val readerBinding: Boolean,
) {
    companion object
}
