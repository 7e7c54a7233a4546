/*
 * Two forwarding objects give the text and annotation controllers their own names for
 * reader/draw's text height measuring, cursor modifier, selection bounds and drawing coordinate
 * conversion. Every member passes its arguments straight to a reader/draw function, so all sizes
 * and bounds come from there and nothing is cached or kept here.
 */
package app.pdf.geometry

import android.graphics.RectF
import app.annotation.Annotation2.GaDrawingAnnotation
import reader.draw.convertX
import reader.draw.convertY
import app.annotation.Annotation2.GaTextAnnotation
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import reader.draw.PageAnchor
import reader.draw.cursor
import reader.draw.measureTextHeight
import reader.draw.textSelectionBounds

/** The text controller's names for reader/draw's text measuring. */
object TextMeasure {
    /**
     * Widens the whole-number font size to Float; the result is measureTextHeight's for that text
     * and width.
     */
    fun measure(text: CharSequence, fontSize: Int, width: Float): Float = measureTextHeight(text, fontSize.toFloat(), width)
    fun measureWidth(text: CharSequence, fontSize: Int, width: Float): Float = measure(text, fontSize, width)

    /** The text box's field with its cursor drawn while the selection is collapsed ([already]). */
    fun measureModifier(modifier: Modifier, gaText: GaTextAnnotation, gaTextStyle: TextFieldValue, anchor: PageAnchor, already: Boolean): Modifier =
        modifier.cursor(gaText, gaTextStyle, anchor, opacity = already)
}

/** The controllers' names for reader/draw's annotation bounds. */
object AnnotationBounds {
    fun boundsOf(text: GaTextAnnotation, anchor: PageAnchor, inset: Float): RectF = textSelectionBounds(text, anchor, inset)
    /**
     * Calls textSelectionBounds without an inset argument, unlike boundsOf and textBounds, which
     * pass their inset through unchanged.
     */
    fun toRectF(text: GaTextAnnotation, anchor: PageAnchor): RectF = textSelectionBounds(text, anchor)
    fun textBounds(text: GaTextAnnotation, anchor: PageAnchor, inset: Float): RectF = textSelectionBounds(text, anchor, inset)
    /**
     * The package-qualified call keeps it apart from this object's own boundsOf.
     */
    fun drawingBounds(drawing: GaDrawingAnnotation): RectF = reader.draw.boundsOf(drawing)
    fun viewX(drawing: GaDrawingAnnotation, x: Float, anchor: PageAnchor) = drawing.convertX(x, anchor)
    fun viewY(drawing: GaDrawingAnnotation, y: Float, anchor: PageAnchor) = drawing.convertY(y, anchor)
}
