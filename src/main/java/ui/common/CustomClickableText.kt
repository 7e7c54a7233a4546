/*
 * Renders text in which chosen substrings become underlined links in the primary colour, each
 * running its entry's onClick when tapped. The annotated string tags each link span with its
 * entry's tag, and the click handler looks up annotations at the tapped offset by those same tags.
 */
package ui.common

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun CustomClickableText(
    modifier: Modifier = Modifier,
    text: String,
    clickableParts: List<MenuEntry>,
    fontSize: TextUnit = fontDimensionResource(id = R.dimen.text_label_normal),
    textAlign: TextAlign = TextAlign.Start
) {
    val linkStyle = SpanStyle(
        color = MaterialTheme.colorScheme.primary,
        textDecoration = TextDecoration.Underline
    )

    // Each clickable part is annotated with its tag so a click offset can be mapped back to it
    val annotatedString = buildAnnotatedString {
        // Search position in text. It only moves forward, so parts must be listed in the order
        // they appear in the text.
        var startIndex = 0

        clickableParts.forEach { clickablePart ->
            val clickableIndex = text.indexOf(clickablePart.text, startIndex)
            // A part that is not found emits nothing and leaves startIndex unchanged.
            if (clickableIndex < 0) return@forEach
            append(text.substring(startIndex, clickableIndex))

            pushStringAnnotation(clickablePart.tag, clickablePart.tag)
            withStyle(linkStyle) {
                append(clickablePart.text)
            }
            pop()

            startIndex = clickableIndex + clickablePart.text.length
        }

        // For example, "Read terms and privacy" with the parts "terms" and "privacy" gives "Read
        // ", a link, " and ", a link, and then an empty tail.
        append(text.substring(startIndex))
    }

    ClickableText(
        text = annotatedString,
        modifier = modifier,
        onClick = { offset ->
            clickableParts.forEach { clickablePart ->
                annotatedString.getStringAnnotations(clickablePart.tag, offset, offset).firstOrNull()?.let {
                    // Every entry whose tag has an annotation under the offset runs, so entries
                    // that share a tag all fire together.
                    clickablePart.onClick()
                }
            }
        },
        style = TextStyle(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontSize,
            textAlign = textAlign,
            lineHeight = fontSize * 1.43
        )
    )
}
