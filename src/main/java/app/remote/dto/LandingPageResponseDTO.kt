/*
 * Carries a single url string through kotlinx.serialization as one object.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LandingPageResponseDTO(
    val url: String
)
