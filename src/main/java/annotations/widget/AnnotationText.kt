/*
 * Renders an annotation's placed text and decorates it according to the annotation's state: a
 * background for Content, a strikethrough for Empty and an underline for Idle. Each decoration is
 * drawn from the text's layout. The Text stores that layout through onTextLayout into remembered
 * state, and the resulting recomposition builds the decoration modifier from it. Until a layout
 * exists, no decoration is drawn.
 */
package annotations.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.annotation.PlacedAnnotation
import app.annotation.ReaderState
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import reader.util.normalColorRes
import reader.util.textBackground
import reader.util.textStrikethrough
import reader.util.textUnderline

@Composable
fun AnnotationText(
  modifier: Modifier = Modifier,
  annotation: PlacedAnnotation,
  maxLines: Int = Int.MAX_VALUE
) {
  val defaultFontSize = fontDimensionResource(R.dimen.text_label_small)

  // For example, a font size of 12 gives a line height of about 20.
  val lineHeight = defaultFontSize * 1.6666666f

  // Starts as null, so the first pass draws plain text. Each new layout written here triggers
  // recomposition with the matching decoration.
  var lineTextLayout by remember { mutableStateOf<TextLayoutResult?>(null) }
  val readerState = annotation.type
  val colorLinePainter = colorResource(id = R.color.annotation_lined)

  // Content leaves the color unspecified, so Text falls back to its style's color. Empty and every
  // other state use onSurface.
  val textColor: Color = when (readerState) {
    is ReaderState.Content -> {
      Color.Unspecified
    }

    is ReaderState.Empty -> {
      MaterialTheme.colorScheme.onSurface
    }

    else -> {
      MaterialTheme.colorScheme.onSurface
    }
  }
  Box(
    modifier = modifier,
    contentAlignment = Alignment.Center
  ) {
    Text(
      text = annotation.place.annotatedText,
      textAlign = TextAlign.Start,
      fontSize = defaultFontSize,
      lineHeight = lineHeight,
      color = textColor,
      maxLines = maxLines,
      softWrap = false,
      overflow = TextOverflow.Ellipsis,
      modifier = Modifier
        .then(
          lineTextLayout?.let { layout ->
            when (readerState) {
              is ReaderState.Content -> {
                // The background color is resolved from the state itself, so different Content
                // states can paint different colors.
                val color = colorResource(id = normalColorRes(readerState))
                Modifier
                  .textBackground(
                    layout = layout,
                    color = color
                  )
              }

              is ReaderState.Empty -> {
                // Struck-through annotations get a line at 0.6 of the line height in the shared
                // lined color.
                Modifier
                  .textStrikethrough(
                    layout = layout,
                    color = colorLinePainter,
                    verticalOffset = 0.6f
                  )
              }

              is ReaderState.Idle -> {
                // Idle underlines in the same lined color used for strikethrough. Any other state
                // adds no decoration.
                Modifier
                  .textUnderline(
                    layout = layout,
                    color = colorLinePainter,
                  )
              }

              else -> Modifier
            }
          } ?: Modifier
        ),
      onTextLayout = { lineTextLayout = it },
    )
  }
}
