/*
 * Serializable pair of receipt data and its signature, both carried as plain strings.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.ReceiptDTO")
data class ReceiptDTO(
    val receiptData: String,
    val signature: String
)
