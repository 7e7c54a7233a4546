/*
 * Serializable verification outcome whose nullable product kind is encoded through
 * ProductTypeSerializer rather than the default serializer.
 */
package dto

import kotlinx.serialization.Serializable
import app.annotation.ProductKind
import serializers.ProductTypeSerializer

@Serializable
data class VerificationResultDTO(
    val verified: Boolean,
    @Serializable(with = ProductTypeSerializer::class) val type: ProductKind?,
)
