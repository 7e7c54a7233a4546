/*
 * Checks that DateSerializer writes a Date as UTC text in a year-month-day hours:minutes:seconds
 * pattern and parses it back. Text in any other form, such as a day-first dotted date, must throw.
 */
package serializers

import java.util.Date
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DateSerializerTest {
    @Test
    fun writesUtcWithoutMillisecondsAndReadsItBack() {
        val date = Date(1_700_000_000_123L)
        val text = Json.encodeToString(DateSerializer, date)
        assertEquals("\"2023-11-14 22:13:20\"", text)
        // The 123 milliseconds are not written, so the value read back is the whole second
        // 1_700_000_000_000.
        assertEquals(Date(1_700_000_000_000L), Json.decodeFromString(DateSerializer, text))
    }

    @Test
    fun rejectsTextOutsideThePattern() {
        assertThrows(Exception::class.java) {
            Json.decodeFromString(DateSerializer, "\"14.11.2023\"")
        }
    }
}
