package remote.result

import app.pak.remote.PakLibraryDto
import app.remote.dto.CategoryLibraryDTO
import app.remote.dto.Document2
import kotlinx.serialization.Serializable

/**
 * Result of a all library structures
 */
@Serializable
data class LibraryStructureResult(
    val paks:List<PakLibraryDto>,
    val verifiedReader: Boolean,
    val categories: List<CategoryLibraryDTO>,
    val documents: List<Document2>
)
