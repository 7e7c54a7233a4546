/*
 * Renders one annotation as a swipeable list row: a header row with the annotation header and
 * attachment, folder and share buttons, then a small assigned-folders label and the annotation
 * text. Every user action is passed out through a callback, so the composable holds no state of
 * its own. Whether the swipe is revealed is derived by comparing the caller's currentRevealedId
 * with this row's id. Swiping and the folder button are both gated by the same hasAnyFlaggedFolder
 * check.
 */
package annotations.widget

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import app.annotation.PlacedAnnotation
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import reader.util.readableAssignedFolders
import ui.common.SwipeToDelete

@Composable
fun AnnotationItem(
    modifier: Modifier = Modifier,
    annotation: PlacedAnnotation,
    annotationRevealedId: String,
    currentRevealedId: String?,
    onAttachmentsClick: () -> Unit,
    onFoldersClick: () -> Unit,
    onShareClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onClick: () -> Unit,
    onRevealed: (Boolean) -> Unit,
) {
    val iconSize = dimensionResource(id = R.dimen.common_icon_size)

    // Revealed only when the parent's id matches this row's, so at most one row with a given id
    // shows as revealed, and a null currentRevealedId reveals none.
    SwipeToDelete(
        modifier = modifier,
        enabled = annotation.hasAnyFlaggedFolder(),
        isRevealed = currentRevealedId == annotationRevealedId,
        onRevealed = onRevealed,
        onDelete = onDeleteClick,
    ) {
        val spaceX3 = dimensionResource(id = R.dimen.space_x3)
        // The surface background and click handler sit inside the swipe content, so the whole row,
        // not just its text, responds to taps and covers what lies behind it.
        Column(
            modifier = Modifier
                .background(color = MaterialTheme.colors.surface)
                .clickable(onClick = onClick)
                .padding(
                    start = spaceX3,
                    bottom = dimensionResource(id = R.dimen.space_x2),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val spaceX1 = dimensionResource(id = R.dimen.space_x1)
            // Each button is the icon plus spaceX1 on both sides. For example, with a 4dp spaceX1
            // and a 24dp icon, the button is 32dp.
            val buttonSize = spaceX1 + iconSize + spaceX1

            // With end padding of spaceX3 - spaceX1, the last icon's visible edge still lands
            // spaceX3 from the right, because its button adds spaceX1 of its own.
            Row(
                modifier = Modifier
                    // The buttons are bigger than their icons, so less end padding is needed
                    .padding(top = spaceX1, end = spaceX3 - spaceX1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AnnotationHeader(annotation = annotation)
                // The weighted spacer takes all leftover width, pushing the three buttons to the
                // end of the row whatever the header's length.
                Spacer(modifier = Modifier.weight(1f))
                IconButton(
                    onClick = onAttachmentsClick,
                    modifier = Modifier.size(buttonSize),
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_attachment),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                    )
                }
                // Uses the same condition as the swipe's enabled flag, so folder assignment and
                // swipe-to-delete are available together or not at all.
                IconButton(
                    onClick = onFoldersClick,
                    modifier = Modifier.size(buttonSize),
                    enabled = annotation.hasAnyFlaggedFolder(),
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_folder),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                    )
                }
                IconButton(
                    onClick = onShareClick,
                    modifier = Modifier.size(buttonSize),
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_share),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                    )
                }
            }
            // The negative offset draws the label spaceX1 higher, pulling it toward the tall
            // button row. Offset does not change layout, so the text below keeps its unshifted
            // position.
            Text(
                text = annotation.readableAssignedFolders,
                modifier = Modifier
                    .padding(end = spaceX3)
                    .offset(y = -spaceX1),
                fontSize = fontDimensionResource(R.dimen.text_label_very_small),
            )
            // Shares the label's end padding, so both text blocks stop spaceX3 from the right
            // edge.
            AnnotationText(
                Modifier.padding(end = spaceX3),
                annotation,
                5,
            )
        }
    }
}
