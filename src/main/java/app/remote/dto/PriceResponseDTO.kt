/*
 * Serializable price response in which price is a required Float and currency and taxes may be
 * null.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.PriceResponseDTO")
data class PriceResponseDTO(val price: Float, val currency: String?, val taxes: String?)
