/*
 * Thin extension functions that forward to the reader/draw helpers, passing the receiver as the
 * annotation argument and adding no computation of their own.
 */
package app.geometry

import android.graphics.Path
import android.graphics.RectF
import app.annotation.Annotation2.GaDrawingAnnotation
import app.annotation.Annotation2.GaTextAnnotation
import reader.draw.PageAnchor
import reader.draw.boundsOf
import reader.draw.buildConvertedPath
import reader.draw.convertedBounds
import reader.draw.textSelectionBounds

/** The overlays' names for the page geometry of reader/draw. */
fun GaDrawingAnnotation.drawingBounds(): RectF = boundsOf(this)
/**
 * Unlike drawingBounds(), this takes an anchor and returns the bounds converted for it.
 */
fun GaDrawingAnnotation.drawingRect(anchor: PageAnchor): RectF = convertedBounds(this, anchor)
/**
 * Writes into the Path the caller passes rather than returning a new one.
 */
fun GaDrawingAnnotation.writePath(anchor: PageAnchor, path: Path) = buildConvertedPath(this, anchor, path)
fun GaTextAnnotation.textRect(anchor: PageAnchor): RectF = textSelectionBounds(this, anchor)
