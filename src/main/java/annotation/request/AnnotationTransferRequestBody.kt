/*
 * Serializable body pairing one base version with target versions for an annotation transfer.
 */
package annotation.request

import kotlinx.serialization.Serializable

@Serializable
data class AnnotationTransferRequestBody(
    val baseVersion: Long,
    val targetVersions: List<Long>
)
