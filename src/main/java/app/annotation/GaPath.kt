/*
 * Wraps an ordered list of path segments and encodes it with PathSerializer instead of generated
 * serialization.
 */
package app.annotation

import geometry.codec.PathSerializer
import kotlinx.serialization.Serializable

@Serializable(with = PathSerializer::class)
data class GaPath constructor(
    val operationsList: List<PathSegment> = emptyList()
)
