/*
 * Formats a millisecond epoch timestamp as a short date plus a short time, using the default
 * locale and time zone. The result is shown in very small, half-transparent onSurface text.
 */
package annotations.widget

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import java.text.DateFormat
import java.util.Date

@Composable
fun DateTimeWidget(modifier: Modifier = Modifier, timestamp: Long) {
  val dateTimeString = DateFormat.getDateTimeInstance(
    DateFormat.SHORT,
    DateFormat.SHORT
  ).format(Date(timestamp))

  Text(
    text = dateTimeString,
    fontSize = fontDimensionResource(R.dimen.text_label_very_small),
    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
    modifier = modifier
  )
}
