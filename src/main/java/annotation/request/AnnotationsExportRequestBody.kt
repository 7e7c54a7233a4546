/*
 * Holds the email and localization sent with an annotations export request.
 */
package annotation.request

import kotlinx.serialization.Serializable

@Serializable
data class AnnotationsExportRequestBody(
    val email: String,
    val localization: String,
) {
    companion object
}
