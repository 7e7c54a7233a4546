/*
 * Draws one placed annotation over the words it covers on a single page. The constructor sets the
 * passed paint once, based on the annotation type. Each draw call then finds the annotation's
 * words on pageIndex among allWords, turns them into boxes with splitIntoSegments, maps each box
 * to screen space and paints it. Content gets a translucent fill, Empty gets a strikethrough and
 * Idle gets an underline. Empty and Idle also get a filled rectangle when showBorder is set.
 */
package app.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.Style.FILL
import android.util.SizeF
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.annotation.PageWord
import app.annotation.PlacedAnnotation
import app.annotation.ReaderState
import reader.draw.splitIntoSegments as wordBoxes
import app.annotation.util.placedWordsOf
import com.github.barteksc.pdfviewer.f_2
import de.silkcodeapps.kohlhammer.feuerwehr.R
import reader.util.colorResFor
import reader.util.drawTextStrikethrough
import reader.util.drawTextUnderline

class AnnotationOverlay(
    view: f_2,
    sizePoints: SizeF,
    private val annotation: PlacedAnnotation,
    private val showBorder: Boolean,
    private val allWords: List<PageWord>,
    private val pageIndex: Int,
    private val paint: Paint
) : PageOverlay(view, sizePoints) {

    /**
     * Line color for the strikethrough and underline styles, resolved against the view's theme
     * once at construction.
     */
    private val color: Color = Color(view.resources.getColor(R.color.annotation_lined, view.context.theme))

    /**
     * Paint color and style are set only here, never in draw, so the paint must stay unchanged
     * between construction and drawing or Content boxes lose their translucent color.
     */
    init {
        when (val style = annotation.type) {
            is ReaderState.Content -> {
                paint.style = FILL
                // Content fill uses half alpha so the text under it shows through.
                paint.color = Color(view.resources.getColor(colorResFor(style, showBorder), view.context.theme))
                    .copy(alpha = 0.5f)
                    .toArgb()
            }
            is ReaderState.Empty, is ReaderState.Idle -> {
                paint.style = FILL
                paint.color = Color(view.resources.getColor(R.color.annotation_text_selection, view.context.theme)).toArgb()
            }
            else -> {}
        }
    }

    override fun draw(canvas: Canvas) {
        val wordList = annotation.placedWordsOf(pageIndex, allWords)
        val boxes = wordBoxes(wordList)

        for (box in boxes) {
            // Boxes are in page coordinates, and transform is rebuilt from the view's current zoom
            // and offsets on each access.
            val rect = transform.toScreenRect(box)
            // Types other than Content, Empty and Idle draw nothing, both here and in init.
            when (annotation.type) {
                is ReaderState.Content -> {
                    canvas.drawRect(rect, paint)
                }

                ReaderState.Empty -> {
                    canvas.drawTextStrikethrough(rect, color, 0.7f)
                    if (showBorder) {
                        canvas.drawRect(rect, paint)
                    }
                }

                ReaderState.Idle -> {
                    canvas.drawTextUnderline(rect, color, 0.9f, 0.15f)
                    if (showBorder) {
                        canvas.drawRect(rect, paint)
                    }
                }
                else -> {}
            }
        }
    }
}
