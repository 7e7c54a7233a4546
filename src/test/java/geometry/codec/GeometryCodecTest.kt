/*
 * Round-trips page geometry through kotlinx.serialization. A PageWord writes its boxes as bare
 * number arrays in constructor order under short keys. A GaPath goes through PathSerializer as one
 * command string. Decoding must give back an equal object, and a path with an unknown command or a
 * missing number must throw.
 */
package geometry.codec

import app.annotation.Box
import app.annotation.GaPath
import app.annotation.PageWord
import app.annotation.PathSegment
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class GeometryCodecTest {
    @Test
    fun boxIsAnArrayInConstructorOrderAndReadsBack() {
        // The negative last value is written and read back unchanged.
        val word = PageWord("Feuer", listOf(Box(1.5f, 2f, 30f, -4f)))
        val text = Json.encodeToString(PageWord.serializer(), word)
        assertEquals("""{"w":"Feuer","b":[[1.5,2.0,30.0,-4.0]]}""", text)
        assertEquals(word, Json.decodeFromString(PageWord.serializer(), text))
    }

    @Test
    fun pathIsOneCommandStringAndReadsBackEqual() {
        val path = GaPath(listOf(
            PathSegment.MoveTo(1f, 2f),
            PathSegment.QuadTo(3f, 4f, 5.125f, 6f),
            PathSegment.LineTo(7f, 8.333f),
        ))
        val text = Json.encodeToString(PathSerializer, path)
        // The numbers print in Kotlin's Float form, so 1f appears as 1.0 while 5.125f and 8.333f
        // keep their digits. M, Q and L take two, four and two numbers.
        assertEquals("\"M 1.0 2.0 Q 3.0 4.0 5.125 6.0 L 7.0 8.333\"", text)
        assertEquals(path, Json.decodeFromString(PathSerializer, text))
    }

    @Test
    fun pathWithUnknownCommandOrMissingNumberIsRejected() {
        // C is not among the commands the serializer knows, and a lone "M 1" lacks its second
        // coordinate.
        assertThrows(Exception::class.java) { Json.decodeFromString(PathSerializer, "\"M 1 2 C 3 4\"") }
        assertThrows(Exception::class.java) { Json.decodeFromString(PathSerializer, "\"M 1\"") }
    }
}
