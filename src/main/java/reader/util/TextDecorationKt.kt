/*
 * Draws annotation decorations under Compose text: a background highlight, a straight
 * strikethrough and a wavy underline. Each is computed per line of a TextLayoutResult. The three
 * Modifier extensions loop over the layout's lines, turn each line into a RectF with textRectAt,
 * and call the DrawScope helpers inside drawBehind so the decoration is painted beneath the text.
 * The Canvas overloads repeat the same geometry for android.graphics drawing. Every stroke width
 * scales with the line height.
 */
package reader.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextLayoutResult

/**
 * Divisor for stroke width: a 45px line gets a 3px stroke.
 */
private const val REGULAR_BORDER_THICKNESS = 15

fun DrawScope.drawTextBackground(
    textRect: RectF,
    color: Color
) {
    // Fills exactly the rect given, so any widening has to be done by the caller.
    drawRect(
        color = color,
        topLeft = Offset(textRect.left, textRect.top),
        size = Size(textRect.width(), textRect.height())
    )
}

fun Canvas.drawTextStrikethrough(
    textRect: RectF,
    color: Color,
    verticalOffset: Float
) {
    // The offset is a fraction of line height: top 100, height 40 and offset 0.5 put the line at y
    // 120.
    val y = textRect.top + verticalOffset * textRect.height()
    val start = textRect.left
    val end = textRect.right
    // A new Paint is created on every call.
    val paint = Paint().apply {
        this.color = color.toArgb()
        style = Paint.Style.STROKE
        strokeWidth = textRect.height() / REGULAR_BORDER_THICKNESS
    }
    drawLine(start, y, end, y, paint)
}

fun DrawScope.drawTextStrikethrough(
    textRect: RectF,
    color: Color,
    verticalOffset: Float
) {
    val y = textRect.top + verticalOffset * textRect.height()
    val start = Offset(textRect.left, y)
    val end = Offset(textRect.right, y)
    drawLine(
        color = color,
        start = start,
        end = end,
        strokeWidth = textRect.height() / REGULAR_BORDER_THICKNESS,
    )
}

fun Canvas.drawTextUnderline(
    textRect: RectF,
    color: Color,
    verticalOffset: Float,
    sizeScale: Float
) {
    // Wave amplitude and step both scale with line height: height 40 and sizeScale 0.1 give 4px,
    // so each cubic segment is 12px wide.
    val controlPointOffset = textRect.height() * sizeScale
    val controlPointHeight = textRect.height() * sizeScale
    val start = textRect.bottom + verticalOffset * controlPointHeight
    val path = Path().apply {
        // Starts one step left of the text and loops until x reaches the right edge, so the last
        // segment can run past textRect.right.
        var x = textRect.left - controlPointOffset
        moveTo(x, start)
        while (x < textRect.right) {
            // Control points are relative to the current point, one step up then two steps across
            // and down, ending three steps right on the baseline.
            rCubicTo(
                controlPointOffset,
                -controlPointHeight,
                2 * controlPointOffset,
                controlPointHeight,
                3 * controlPointOffset,
                0f
            )
            x += controlPointOffset * 3
        }
    }
    // save and restore confine the clip to this call, leaving the caller's canvas state untouched.
    save()
    // Cuts the path at textRect.right, and the extra controlPointHeight keeps the wave crests
    // below the canvas bottom visible.
    clipRect(0f, 0f, textRect.right, height + controlPointHeight)
    drawPath(path, Paint().apply {
        this.color = color.toArgb()
        style = Paint.Style.STROKE
        strokeWidth = textRect.height() / REGULAR_BORDER_THICKNESS
    })
    restore()
}

fun DrawScope.drawTextUnderline(
    textRect: RectF,
    color: Color,
    verticalOffset: Float = 0f,
    sizeScale: Float = 0.1f
) {
    // Same wave geometry as the Canvas version; by default it sits on the line bottom, with an
    // amplitude of one tenth of the line height.
    val controlPointOffset = textRect.height() * sizeScale
    val controlPointHeight = textRect.height() * sizeScale
    val start = textRect.bottom + verticalOffset * controlPointHeight
    val path = androidx.compose.ui.graphics.Path().apply {
        var x = textRect.left - controlPointOffset
        moveTo(x, start)
        while (x < textRect.right) {
            relativeCubicTo(
                controlPointOffset,
                -controlPointHeight,
                2 * controlPointOffset,
                controlPointHeight,
                3 * controlPointOffset,
                0f
            )
            x += controlPointOffset * 3
        }
    }
    // Draw the underline (clipped horizontally to the text width)
    val rightBounds = textRect.right
    val bottomBounds = size.height + controlPointHeight
    // The size captured here is put back after restore.
    val originalCanvasSize = drawContext.size
    drawContext.canvas.save()
    drawContext.transform.clipRect(0f, 0f, rightBounds, bottomBounds, ClipOp.Intersect)
    drawPath(
        path = path,
        color = color,
        style = Stroke(width = textRect.height() / REGULAR_BORDER_THICKNESS),
    )
    drawContext.canvas.restore()
    drawContext.size = originalCanvasSize
}

/**
 * Gets a rectangle around the line with the given line index in pixels.
 */
internal fun TextLayoutResult.textRectAt(lineIndex: Int): RectF {
    // Each value comes from the layout's own line metrics, in pixels relative to the text.
    return RectF(
        getLineLeft(lineIndex),
        getLineTop(lineIndex),
        getLineRight(lineIndex),
        getLineBottom(lineIndex)
    )
}

/**
 * Wraps a background-drawable around the whole text section.
 * The background is drawn by considering per-line positioning.
 */
fun Modifier.textBackground(
    layout: TextLayoutResult,
    color: Color,
): Modifier {
    return this.then(
        Modifier.drawBehind {
            val lineCount = layout.lineCount
            val result = layout
            for (i in 0 until lineCount) {
                val textRect = result.textRectAt(i)
                if (i < lineCount - 1) {
                    textRect.left = 0f
                    textRect.right = this.size.width
                }
                drawTextBackground(textRect, color)
            }
        }
    )
}

/**
 * Wraps a strikethrough-drawable around the whole text section.
 * The strikethrough is drawn at the given vertical offset, as a fraction of the line height.
 */
fun Modifier.textStrikethrough(
    layout: TextLayoutResult,
    color: Color,
    verticalOffset: Float
): Modifier {
    return this.then(
        Modifier.drawBehind {
            val lineCount = layout.lineCount
            val result = layout
            for (i in 0 until lineCount) {
                val textRect = result.textRectAt(i)
                drawTextStrikethrough(textRect, color, verticalOffset)
            }
        }
    )
}

/**
 * Wraps a underline-drawable around the whole text section.
 * The underline is drawn just below the line box including margins ignoring any descend lines.
 */
fun Modifier.textUnderline(
    layout: TextLayoutResult,
    color: Color,
): Modifier {
    return this.then(Modifier.drawBehind {
        val lineCount = layout.lineCount
        val result = layout
        for (i in 0 until lineCount) {
            val textRect = result.textRectAt(i)
            // Uses the default verticalOffset 0 and sizeScale 0.1.
            drawTextUnderline(textRect, color)
        }
    })
}
