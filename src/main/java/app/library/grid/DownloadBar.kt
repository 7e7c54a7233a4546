/*
 * Draws one tappable row for a document version: a cover image, the title, a round badge with a
 * count, and a progress bar, with a divider underneath. The caller supplies the progress and count
 * each time. No state is kept here, so the row is redrawn from whatever values arrive on each
 * recomposition.
 */
package app.library.grid

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.annotation.DocumentVersion
import coil.compose.rememberAsyncImagePainter
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.getLocalFilePathForItem
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * progress goes straight to the Material LinearProgressIndicator, where 0f is empty and 1f is
 * full. count is shown as its plain decimal text.
 */
@Composable
fun DownloadBar(
	modifier: Modifier = Modifier,
	version: DocumentVersion,
	progress: Float,
	count: Int,
	onClick: (() -> Unit)
) {
	Column(
		modifier = modifier.background(color = MaterialTheme.colors.background)
	) {
		// clickable comes before padding, so the padded area around the content is also part of
		// the touch target.
		Row(
			modifier = Modifier
				.clickable { onClick() }
				.padding(
					start = dimensionResource(R.dimen.space_x2),
					top = dimensionResource(R.dimen.space_x1_5),
					end = dimensionResource(R.dimen.space_x3),
					bottom = dimensionResource(R.dimen.space_x1_5)
				),
			verticalAlignment = Alignment.CenterVertically
		) {
			// Coil loads the cover asynchronously from the local file path derived from the
			// version. The title also serves as the accessibility description.
			Image(
				painter = rememberAsyncImagePainter(getLocalFilePathForItem(version)),
				contentDescription = version.title,
				modifier = Modifier.size(26.dp, 31.dp)
			)

			Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x2)))

			// weight(1F) gives this column all the width left after the image and spacer, so the
			// progress bar stretches to the row's end padding.
			Column(
				modifier = Modifier
					.weight(1F),
				verticalArrangement = Arrangement.Center
			) {
				Row(
					verticalAlignment = Alignment.CenterVertically
				) {
					// The title takes whatever width the badge leaves and is cut to one ellipsized
					// line, so a long title never pushes the badge out.
					Text(
						modifier = Modifier
							.weight(1F),
						text = version.title,
						fontSize = fontDimensionResource(R.dimen.text_label_normal),
						overflow = TextOverflow.Ellipsis,
						maxLines = 1
					)

					// The badge is a fixed-size square drawn as a circle, so a count with many
					// digits is squeezed into it rather than widening it. The small top padding
					// nudges the digits down toward the visual centre.
					Text(
						modifier = Modifier
							.size(dimensionResource(R.dimen.space_x4))
							.background(color = MaterialTheme.colors.primary, shape = CircleShape)
							.padding(top = 1.dp),
						text = count.toString(),
						color = MaterialTheme.colors.onBackground,
						fontSize = fontDimensionResource(R.dimen.text_label_normal),
						textAlign = TextAlign.Center
					)
				}

				Spacer(modifier = Modifier.height(spaces(1)))

				LinearProgressIndicator(
					modifier = Modifier
						.fillMaxWidth()
						.height(dimensionResource(R.dimen.progress_height))
						.clip(CircleShape),
					progress = progress,
					color = colorResource(R.color.progress_active),
					backgroundColor = colorResource(R.color.progress_background)
				)
			}
		}

		Divider(
			color = MaterialTheme.colors.primary
		)
	}
}
