/*
 * Serializable shop product, whose type field is decoded through ProductTypeSerializer, that
 * converts field for field into the ShopProduct model.
 */
package app.remote.dto

import app.annotation.ProductKind
import app.annotation.ShopProduct
import kotlinx.serialization.Serializable
import serializers.ProductTypeSerializer

@Serializable
data class ShopProductDTO(
    val id: Long,
    val appleProductId: String,
    @Serializable(with = ProductTypeSerializer::class) val type: ProductKind,
    val title: String,
    val description: String,
    val duration: Int?,
) {
    /**
     * Copies every field one to one, so a null duration stays null in the model.
     */
    fun toShopProduct(): ShopProduct {
        return ShopProduct(
            id = id,
            appleProductId = appleProductId,
            type = type,
            title = title,
            description = description,
            duration = duration
        )
    }

    companion object
}
