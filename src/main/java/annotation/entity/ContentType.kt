/*
 * Defines the two annotation content kinds, each serialized under a short lowercase name.
 */
package annotation.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.local.annotations.GaType")
enum class ContentType {
    @SerialName("path")
    PATH,

    @SerialName("text")
    TEXT
}
