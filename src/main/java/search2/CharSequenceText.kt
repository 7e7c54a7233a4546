/*
 * Wraps Material's Text so that callers can pass any CharSequence; the optional parameters go
 * straight through, and the style comes from LocalTextStyle.
 */
package search2

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * A text for any CharSequence: an AnnotatedString keeps its styles, anything else is shown as its
 * plain string.
 */
@Composable
fun CharSequenceText(
    text: CharSequence,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Only an AnnotatedString keeps its styling; any other styled CharSequence is flattened by
    // toString.
    val annotated = text as? AnnotatedString ?: AnnotatedString(text.toString())
    // An unspecified colour or size and a null weight fall back to the values of that style.
    Text(
        text = annotated,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        overflow = overflow,
        maxLines = maxLines,
        style = LocalTextStyle.current,
    )
}
