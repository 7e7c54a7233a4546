/*
 * Draws plain text followed by an underlined, primary-colored link part, and calls onClick only
 * when a tap lands on that link part.
 */
package account.widget2

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun AnnotatedClickableText(modifier: Modifier = Modifier,

    text: String,

    clickableText: String,

    onClick: () -> Unit,
) {

    val annotatedText = buildAnnotatedString {

        // The trailing space separates the two parts: text "No account?" with clickableText
        // "Register" gives "No account? Register".
        append("$text ")

        // The annotation covers only what is appended before pop(), so exactly the clickableText
        // characters carry the "Action" tag.
        pushStringAnnotation(

            tag = "Action",

            annotation = "Action"
        )

        withStyle(

            style = SpanStyle(

                color = MaterialTheme.colors.primary,

                textDecoration = TextDecoration.Underline
            )
        ) {
            append(clickableText)
        }

        pop()
    }


    // The tapped character offset is checked against the "Action" tag with a zero-width range, so
    // taps on the plain text find no annotation and are ignored.
    ClickableText(

        text = annotatedText,

        modifier = modifier,

        style = TextStyle(

            color = MaterialTheme.colors.onSurface,

            fontSize = fontDimensionResource(R.dimen.text_label_small)
        ),

        onClick = { offset ->

            annotatedText.getStringAnnotations(

                tag = "Action",

                start = offset,

                end = offset
            )
                .firstOrNull()
                ?.let { onClick() }
        }
    )
}
