/*
 * Models a loading state as a closed set of serializable cases: only Error carries data, and the
 * other five cases are singletons.
 */
package app.annotation

import app.api.ApplicationError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.ExtendedLoadingStatus")
sealed class ExtendedLoadingStatus {
    /**
     * The serial names on this class and its subclasses go into the encoded data as type tags, so
     * changing any of them stops older data from decoding.
     */
    @Serializable
    @SerialName("Error")
    data class Error(val error: ApplicationError) : ExtendedLoadingStatus()
    @Serializable
    @SerialName("Loaded")
    object Loaded : ExtendedLoadingStatus()
    @Serializable
    @SerialName("InProgress")
    object InProgress : ExtendedLoadingStatus()
    @Serializable
    @SerialName("Queued")
    object Queued : ExtendedLoadingStatus()
    @Serializable
    @SerialName("None")
    object None : ExtendedLoadingStatus()
    @Serializable
    @SerialName("Paused")
    object Paused : ExtendedLoadingStatus()
}
