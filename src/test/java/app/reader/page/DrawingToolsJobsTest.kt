/*
 * Drives the drawing tools' bar of the running reader with Compose clicks and swipes, then checks
 * each result twice: in the live controller state and in the annotation store. Each test opens the
 * page, dismisses the one-time notice and picks a tool. Every later step waits with until for the
 * controller or store to show the previous choice, because tool changes and saves arrive
 * asynchronously. New strokes and text boxes stay in the page's controllers until the tool
 * changes, so the tests switch tools to get them written to the store.
 */
package app.reader.page

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.annotation.Annotation2
import app.pdf.geometry.AnnotationBounds
import app.reader2.EditMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawing tools' bar of the running reader, on the sample's first page; each result checked in the store. */
@RunWith(RobolectricTestRunner::class)
class DrawingToolsJobsTest : PageJobsTest() {
    /**
     * Blocks for the first emission of the page's annotation flow, so each call is a fresh
     * snapshot; polled inside until, it re-reads the store until an asynchronous save lands.
     */
    private fun graphics() = runBlocking { store.observePageAnnotations(11, 0).first() }
    /**
     * Kept as an ARGB Int because both the controller settings and the stored annotations hold
     * colours as Int, so direct equality works.
     */
    private val blue = 0xFF1E88E5.toInt()
    private val red = 0xFFE53935.toInt()

    @Test
    fun strokeIsStyledUndoneRedoneAndATextBoxStyledThenAllDrawingsOfThePageDeleted() {
        openPage()
        clickIcon("Draw")
        waitFor("Brush")
        // a reader who isn't logged in is told once that annotations stay on this device
        waitFor("Close")
        click("Close")

        click("Brush")
        waitFor("Colour")
        click("Colour")
        // The picker's entries only exist once its popup opens, so this wait keeps clickIcon from
        // searching an empty semantics tree.
        until { rule.onAllNodes(hasContentDescription("Colour 3")).fetchSemanticsNodes().isNotEmpty() }
        clickIcon("Colour 3")
        // Checks the settings flow, not the bar, so the next step starts only after the choice has
        // reached the controller.
        until { reader.annotationController.settingsFlow.value.brushColor == blue }
        click("Thickness")
        until { rule.onAllNodes(hasContentDescription("Thickness 10")).fetchSemanticsNodes().isNotEmpty() }
        clickIcon("Thickness 10")
        until { reader.annotationController.settingsFlow.value.brushThickness == 10 }
        // A 200 px horizontal swipe lasting 400 ms on the root node; the brush turns it into the
        // shape controller's in-progress path.
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { swipe(Offset(300f, 500f), Offset(500f, 500f), 400) }
        until { !page.shapeController.getState().pathEmpty }
        // Undo must empty the in-progress path and Redo must restore it; each wait keeps a click
        // from racing the one before it.
        click("Undo")
        until { page.shapeController.getState().pathEmpty }
        click("Redo")
        until { !page.shapeController.getState().pathEmpty }
        // leaving the brush stores the stroke
        click("Lasso")
        until { graphics().size == 1 }
        // single() also proves exactly one graphic was stored, and the cast fails the test if it
        // was stored as another kind.
        val stroke = graphics().single() as Annotation2.GaDrawingAnnotation
        // Comparing two lists gives one failure message that shows both the colour and the
        // thickness.
        assertEquals(listOf(blue, 10), listOf(stroke.color, stroke.thickness))

        click("Text box")
        waitFor("Font size")
        click("Font size")
        until { rule.onAllNodes(hasContentDescription("Font size 30")).fetchSemanticsNodes().isNotEmpty() }
        clickIcon("Font size 30")
        until { page.searchController.getState().text?.fontSize == 30 }
        click("Border colour")
        until { rule.onAllNodes(hasContentDescription("Border colour 2")).fetchSemanticsNodes().isNotEmpty() }
        clickIcon("Border colour 2")
        until { page.searchController.getState().text?.borderColor == red }
        // leaving the text box stores it
        click("Eraser")
        until { graphics().size == 2 }
        // The store now holds both the stroke and the box, so the box is picked out by type rather
        // than by position.
        val box = graphics().filterIsInstance<Annotation2.GaTextAnnotation>().single()
        assertEquals(listOf(30, red), listOf(box.fontSize, box.borderColor))

        // This removes the stroke and the text box alike, so the store must end empty.
        click("Delete all drawings")
        until { graphics().isEmpty() }
    }

    @Test
    fun tappedStrokeIsSelectedAndRestyledThroughTheBar() {
        openPage()
        clickIcon("Draw")
        waitFor("Close")
        click("Close")
        click("Brush")
        // The diagonal from (300,450) to (500,550) passes through (400,500), the point the later
        // tap aims at.
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { swipe(Offset(300f, 450f), Offset(500f, 550f), 400) }
        until { !page.shapeController.getState().pathEmpty }
        // the lasso, chosen and left, stores the stroke
        click("Lasso")
        until { graphics().size == 1 }
        // A second click turns the lasso off, as the wait for ActiveMode shows; only in that mode
        // does a tap select instead of lassoing.
        click("Lasso")
        until { reader.annotationController.mode == EditMode.ActiveMode }

        // a tap on the stroke selects it: the bar shows its colour, opacity and thickness
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { click(Offset(400f, 500f)) }
        until { reader.annotationController.mode is EditMode.DrawingSelectionMode }
        // Opens a tool's picker, chooses one entry and polls the store until the predicate holds,
        // so each restyle of a selected stroke must be saved without changing tools.
        fun pick(tool: String, value: String, stored: (Annotation2.GaDrawingAnnotation) -> Boolean) {
            click(tool)
            until { rule.onAllNodes(hasContentDescription(value)).fetchSemanticsNodes().isNotEmpty() }
            clickIcon(value)
            until { stored(graphics().single() as Annotation2.GaDrawingAnnotation) }
        }
        pick("Colour", "Colour 2") { it.color == red }
        pick("Opacity", "Opacity 50") { it.opacity == 50 }
        pick("Thickness", "Thickness 2") { it.thickness == 2 }

        // a tap beside it drops the selection and its tools
        rule.onAllNodes(isRoot()).onFirst().performTouchInput { click(Offset(400f, 800f)) }
        until { reader.annotationController.mode == EditMode.ActiveMode && page.noteController.state.selectedGA == null }
    }

    @Test
    fun tappedTextBoxEntersTextModeAndIsRestyledThroughTheBarThenDeleted() {
        openPage()
        clickIcon("Draw")
        waitFor("Close")
        click("Close")
        click("Text box")
        until { page.searchController.getState().text != null }
        // the lasso, chosen and left, stores the new box
        click("Lasso")
        until { graphics().size == 1 && page.searchController.getState().text == null }
        click("Lasso")
        until { reader.annotationController.mode == EditMode.ActiveMode }

        // a tap on the box puts the reader into text mode with it; the bar's tools restyle it
        val stored = graphics().single() as Annotation2.GaTextAnnotation
        fun tapBox() {
            // Bounds in page-view coordinates, shifted by the page view's window origin, minus the
            // Compose root's window position, because performTouchInput takes offsets local to the
            // root node.
            val rect = AnnotationBounds.boundsOf(stored, page.layout.topLeftTransform, 0f)
            val root = rule.onAllNodes(isRoot()).onFirst().fetchSemanticsNode().positionInWindow
            rule.onAllNodes(isRoot()).onFirst().performTouchInput { click(Offset(pageOrigin()[0] + rect.centerX() - root.x, pageOrigin()[1] + rect.centerY() - root.y)) }
            until { (reader.annotationController.mode as? EditMode.TextMode)?.textGA?.uuid == stored.uuid }
        }
        tapBox()
        fun pick(tool: String, value: String, set: (Annotation2.GaTextAnnotation) -> Boolean) {
            click(tool)
            until { rule.onAllNodes(hasContentDescription(value)).fetchSemanticsNodes().isNotEmpty() }
            clickIcon(value)
            // let(set) == true treats a missing box as not yet done instead of failing on null.
            until { page.searchController.getState().text?.let(set) == true }
        }
        pick("Font size", "Font size 18") { it.fontSize == 18 }
        pick("Font colour", "Font colour 3") { it.fontColor == blue }
        // leaving text mode stores it
        click("Eraser")
        until { (graphics().single() as Annotation2.GaTextAnnotation).let { it.fontSize == 18 && it.fontColor == blue } }

        // tapped again, the bar's delete discards it and leaves text mode
        click("Eraser")
        until { reader.annotationController.mode == EditMode.ActiveMode && page.searchController.getState().text == null }
        tapBox()
        click("Delete")
        until { graphics().isEmpty() && reader.annotationController.mode == EditMode.ActiveMode }
    }
}
