package reader.draw

import android.graphics.Canvas
import android.graphics.Matrix
import android.text.StaticLayout
import android.text.TextPaint
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.TextFieldValue
import app.annotation.Annotation2
import app.annotation.Box
import kotlinx.coroutines.delay

private fun obtainLayout(text: CharSequence, textPaint: TextPaint, width: Int): StaticLayout {
    // Text, paint and width all form the key; a change in any of them gives a separate cache
    // entry.
    val key = "$text-$textPaint-$width"
    return LayoutCache.getLayout(key) ?: StaticLayout.Builder.obtain(
        text,
        0,
        text.length,
        textPaint,
        width,
    ).build().also {
        LayoutCache.putLayout(key, it)
    }
}

internal fun Modifier.cursor(
    gaText: Annotation2.GaTextAnnotation,
    value: TextFieldValue,
    converter: PageAnchor,
    width: Float = 2f,
    cursorBrush: Brush = SolidColor(Color.Black),
    opacity: Boolean = true,
): Modifier = if (!opacity) {
    this
} else {
    composed {
        val cursor = cursorRectAt(
            value.text,
            value.selection.start,
            gaText.fontSize.toFloat(),
            gaText.box.dx,
        )
        // cursorRectAt is relative to the text box, so adding the box origin moves the cursor into
        // page space before it is converted.
        val rebased = cursor.copy(
            minX = gaText.box.minX + cursor.minX,
            minY = gaText.box.minY + cursor.minY,
        )
        val cursorOnScreen = converter.toScreenRect(rebased)

        var visible by remember { mutableStateOf(true) }

        // Keyed on Unit, the blink loop starts once and runs until the composition leaves. The
        // cursor starts visible and toggles every 500 ms.
        LaunchedEffect(Unit) {
            delay(500)
            while (true) {
                visible = visible.not()
                delay(500)
            }
        }

        drawWithContent {
            if (visible) {
                drawLine(
                    brush = cursorBrush,
                    start = Offset(cursorOnScreen.left, cursorOnScreen.top),
                    end = Offset(cursorOnScreen.left, cursorOnScreen.bottom),
                    strokeWidth = converter.toPdfLength(width),
                )
            }
        }
    }
}

internal fun Canvas.drawText(
    text: CharSequence,
    textPaint: TextPaint,
    width: Int,
    matrix: Matrix,
) {
    obtainLayout(text, textPaint, width).apply {
        // restoreToCount in finally removes the concatenated matrix even when draw throws, so
        // later drawing is not transformed.
        val counter = save()
        concat(matrix)
        try {
            draw(this@drawText)
        } finally {
            restoreToCount(counter)
        }
    }
}

/**
 * @return cursor limits relative to the text metric.
 * x is the horizontal position of the offset and y the top of its line.
 * The height is the line height, the width is always 0.
 */
fun cursorRectAt(text: CharSequence, offset: Int, fontSize: Float, width: Float): Box {
    val textPaint = TextPaint().apply { textSize = fontSize }
    // Text is laid out 10 narrower than the box; the 5 added to x below is half of that, so width
    // 100 gives layout width 90 and x starts at 5.
    val inset = 10f
    val layout = obtainLayout(text, textPaint, (width - inset).toInt())
    val line = layout.getLineForOffset(offset)
    val top = layout.getLineTop(line)
    val bottom = layout.getLineBottom(line)
    val x = layout.getPrimaryHorizontal(offset)

    return Box(x + 5f, top.toFloat(), 0f, (bottom - top).toFloat())
}

fun measureTextHeight(
    text: CharSequence,
    textSize: Float,
    width: Float,
    withInset: Boolean = true,
): Float {
    val textPaint = TextPaint().apply {
        this.textSize = textSize
    }

    val inset = 10f
    val effectiveWidth = width - if (withInset) inset else 0f
    // NaN means the text cannot fit; callers must test isNaN, because every comparison with NaN is
    // false.
    if (effectiveWidth < 0f) return Float.NaN
    // This returns a height, even if the text width exceeds the max width
    val textLayout = obtainLayout(text, textPaint, effectiveWidth.toInt())

    for (line in 0 until textLayout.lineCount) {
        val start = textLayout.getLineStart(line)
        val end = textLayout.getLineEnd(line)
        val glyphs = text.subSequence(start, end).toString()

        // Check that a single glyph does not exceed the width limit. This single glyph cannot
        // be line-broken and will therefore exceed the recommended width of the layout,
        // which is the width parameter, so effectiveWidth, in this function.
        if (glyphs.length <= 1 && textLayout.getLineWidth(line) > effectiveWidth) {
            return Float.NaN
        }
    }
    return textLayout.height.toFloat()
}
