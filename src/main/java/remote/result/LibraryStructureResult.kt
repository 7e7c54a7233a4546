package remote.result

import app.pak.remote.PakLibraryDTO
import app.remote.dto.CategoryLibraryDTO
import app.remote.dto.DocumentLibraryDTO
import kotlinx.serialization.Serializable

/**
 * Result of a all library structures
 */
@Serializable
data class LibraryStructureResult(
    val paks:List<PakLibraryDTO>,
    val verifiedReader: Boolean,
    val categories: List<CategoryLibraryDTO>,
    val documents: List<DocumentLibraryDTO>
)
