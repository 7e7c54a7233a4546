/*
 * Checks small rules of the annotation model: sync state change on edit, quad curve bounds,
 * translation and text form, and loading progress.
 */
package app.annotation

import org.junit.Assert.assertEquals
import org.junit.Test

class ModelRulesTest {
    @Test
    fun onlyUpToDateBecomesModified() {
        // New and Deleted keep their state, so an edit never hides an unsent creation or a
        // deletion.
        assertEquals(SyncState.Modified, SyncState.UpToDate.markModified())
        assertEquals(SyncState.New, SyncState.New.markModified())
        assertEquals(SyncState.Deleted, SyncState.Deleted.markModified())
    }

    @Test
    fun quadCurveBoundsAndTranslationIncludeTheControlPoint() {
        val quad = PathSegment.QuadTo(-2f, 10f, 4f, 3f)
        // minX -2 comes from the control point (-2, 10) and minY 3 from the end point (4, 3).
        assertEquals(-2f, quad.minX)
        assertEquals(3f, quad.minY)
        // Both points move by (1, -2): (-2, 10) becomes (-1, 8) and (4, 3) becomes (5, 1).
        assertEquals(PathSegment.QuadTo(-1f, 8f, 5f, 1f), quad.translate(1f, -2f))
        assertEquals("Q -2.00 10.00 4.00 3.00", quad.toString())
    }

    @Test
    fun loadingProgressCountsPagesAndMediaAndIsZeroWithNothingCounted() {
        // Nothing counted gives 0 rather than a division by zero.
        assertEquals(0f, VersionLoadingInfo(1).progress)
        // Pages 3 of 6 and media 1 of 2 give 0.5, whether counted as 4 of 8 items or as the mean
        // of two halves.
        assertEquals(0.5f, VersionLoadingInfo(1, pagesLoaded = 3, pagesTotal = 6, mediaLoaded = 1, mediaTotal = 2).progress)
    }
}
