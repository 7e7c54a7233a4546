/*
 * Decodes a verification result and checks that the server's type code SELLINGPRODUCT maps to
 * ProductKind.VERSION_SALE, an enum constant with a different name.
 */
package dto

import app.annotation.ProductKind
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class VerificationResultDTOTest {
    @Test
    fun productTypeIsReadFromTheServerCode() {
        val result = Json.decodeFromString(VerificationResultDTO.serializer(), """{"verified":true,"type":"SELLINGPRODUCT"}""")
        assertEquals(ProductKind.VERSION_SALE, result.type)
    }
}
