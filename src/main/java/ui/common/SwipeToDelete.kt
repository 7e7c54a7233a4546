package ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * SwipeToDelete specific implementation of SwipeToReveal.
 * Swiping will show a full-height delete button with a custom click action.
 * The error color is used as the reveal color.
 *
 * @param modifier Modifier to be applied to the swipe container.
 * @param key Key forwarded to SwipeToReveal. Defaults to null.
 * @param enabled Whether the swipe gesture is enabled. Defaults to true.
 * @param isRevealed Whether the button stays revealed; forwarded to SwipeToReveal.
 * @param onRevealed Callback invoked when the button is revealed or hidden.
 * @param onDelete Callback invoked when the delete button is clicked.
 * @param content The composable content to be displayed beneath the button.
 */
@Composable
fun SwipeToDelete(
  modifier: Modifier = Modifier,
  key: Any? = null,
  enabled: Boolean = true,
  isRevealed: Boolean,
  onRevealed: (Boolean) -> Unit,
  onDelete: () -> Unit,
  content: @Composable () -> Unit,
) {
  val iconSize = dimensionResource(id = R.dimen.common_icon_size)
  // The error color is read once here and passed as revealColor, so the area behind the button
  // follows the theme's error color.
  val deleteColor = MaterialTheme.colorScheme.error
  // The revealed strip is sized from the icon plus fixed spacing, and the same value is passed
  // both as the Box width and as SwipeToReveal's revealWidth, so the swipe stops exactly where the
  // button ends.
  val revealWidth = dimensionResource(id = R.dimen.space_x4) + iconSize

  // The key, enabled, isRevealed and onRevealed arguments are passed through unchanged; only the
  // revealed content and its width are fixed by this wrapper.
  SwipeToReveal(
    modifier = modifier,
    key = key,
    enabled = enabled,
    keepRevealed = isRevealed,
    onRevealed = onRevealed,
    revealColor = deleteColor,
    hiddenContent = {
      Box(
        modifier = Modifier
          .fillMaxHeight()
          .width(revealWidth)

          // The whole revealed area acts as the delete button
          .clickable(onClick = onDelete),
        contentAlignment = Alignment.Center,
      ) {
        // The icon has no content description, so the delete button exposes no spoken label to
        // accessibility services.
        Icon(
          painter = painterResource(id = R.drawable.ic_delete),
          contentDescription = null,
          modifier = Modifier.size(iconSize),
        )
      }
    },
    revealWidth = revealWidth,
    content = content,
  )
}
