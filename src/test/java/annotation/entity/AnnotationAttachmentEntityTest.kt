/*
 * Checks that drawing and text annotations survive the trip into an attachment row and back, and
 * that an unreadable row reads back as null.
 */
package annotation.entity

import app.annotation.Annotation2
import app.annotation.Box
import app.annotation.GaMatrix
import app.annotation.GaPath
import app.annotation.PathSegment
import app.annotation.SyncState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Drawings and text boxes are stored as JSON in the attachment row and read back unchanged. */
@RunWith(RobolectricTestRunner::class)
class AnnotationAttachmentEntityTest {
    @Test
    fun drawingSurvivesTheRowWithItsPath() {
        // Covers all three segment kinds with fractional coordinates, so a lossy number format in
        // the stored JSON would break equality.
        val path = GaPath(listOf(PathSegment.MoveTo(1.5f, 2f), PathSegment.LineTo(3f, 4.25f), PathSegment.QuadTo(5f, 6f, 7f, 8f)))
        val drawing = Annotation2.GaDrawingAnnotation("d1", "a1", 3, 80, 0xFF112233.toInt(), GaMatrix(2f, 2f, 10f, 20f), path, 7L, SyncState.New)
        // Equality of the whole data object covers id, parent, page, width, colour, matrix, path,
        // timestamp and sync state together.
        assertEquals(drawing, AnnotationAttachmentEntity.fromDomain(drawing).toDomain())
    }

    @Test
    fun textBoxSurvivesTheRowAndAZeroColorMeansNone() {
        val text = Annotation2.GaTextAnnotation("t1", "a1", Box(1f, 2f, 30f, 40f), 12, 0xFFFF0000.toInt(), 1, 0, 0, "hello", 7L, SyncState.New)
        val row = AnnotationAttachmentEntity.fromDomain(text)
        assertEquals(text, row.toDomain())
        // The stored JSON holds no border colour for the zero colour, while the domain object
        // still reads back equal.
        assertEquals(null, json.decodeFromString(GaTextContent.serializer(), row.content!!).borderColor)
    }

    @Test
    fun undecodableDrawingGivesNoAnnotation() {
        val row = AnnotationAttachmentEntity("d1", "a1", AnnotationAttachmentEntity.ContentType.GaDrawing, "{", 7L, SyncState.New)
        assertNull(row.toDomain())
    }
}
