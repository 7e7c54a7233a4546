/*
 * Serializable request body that holds only a list of ReceiptDTO entries, which may be empty.
 */
package annotation.request

import app.remote.dto.ReceiptDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.examplesoft.lookup.data.model.remote.request.VerifyVersionProductRequestBody")
data class VerifyVersionProductRequestBody(
    val receipts: List<ReceiptDTO>
)
