/*
 * Serializable holder for optional reader data, where null, the default, means none is stored.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.datastore.ReaderAccountState")
data class ReaderAccountState(
    val readerData: ReaderData? = null,
)
